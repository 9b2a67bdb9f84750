/*
 * Base class for the dynamic form screens. It provides a RecyclerView of form items and a footer
 * with continue and cancel buttons, applies the style, and routes button clicks to the abstract
 * provideContinue and provideCancel after resetting the toolbar text. Subclasses call createUI
 * only after onViewCreated has run, because it needs the view and the buttons. Errors are shown in
 * one of two places: as toolbar text, which is reset after three seconds, or on a field's view
 * holder inside a group's nested RecyclerView. createFieldError scrolls to that group so the field
 * can be reached.
 */
package com.ts.mobile.plugins.form.settings.views

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.TSDDynamicFormErrorItem
import com.ts.mobile.plugins.form.settings.data.IForm
import com.ts.mobile.plugins.form.settings.session.TSDynamicFormViewModel
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.utils.delayUI
import com.ts.sdk.ui.base.utils.getColorHex
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.views.CenterLayoutManager
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.getStyle

abstract class BaseDynamicFragment : BaseSupportFragment(), TSFragment<TSDynamicFormViewModel> {

    override fun provideLayoutView(): Int {
        return R.layout.ts_plugin_dynamic_form_view
    }

    /**
     * This is lateinit, so reading it before it is assigned throws; createUI and the subclasses
     * depend on it.
     */
    override lateinit var viewModel: TSDynamicFormViewModel
    override var screenName: DefaultUIScreen = DefaultUIScreens.PLUGIN_DYNAMIC_FORM

    /**
     * Both buttons are set in onViewCreated and are read later by createUI and the click handlers.
     */
    private lateinit var btnContinue: Button
    private lateinit var btnCancel: Button

    abstract fun provideCancel()
    abstract fun provideContinue()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnContinue =
            view.findViewById<Button>(R.id.ts_plugin_dynamic_form_btn_continue).apply {
                setOnClickListener {
                    // Resetting first clears any error text still shown by createError before the
                    // subclass handles the click.
                    toolbarIntro.resetToDefaultText()
                    provideContinue()
                }
            }

        btnCancel =
            view.findViewById<Button>(R.id.ts_plugin_dynamic_form_btn_cancel)
                .apply {
                    setOnClickListener {
                        toolbarIntro.resetToDefaultText()
                        provideCancel()
                    }
                }

        val styleAttributes = UIStyleAttributes(this)
        uiContext.applyStyleToButtons(styleAttributes, btnContinue, btnCancel)

        // The "row" style colors the footer background and the section separator, so the footer
        // matches the row cards.
        val cardAttributes = styleAttributes.copyWithTags("row")
        val cardStyle = uiContext.getStyle(cardAttributes, arrayOf())
        uiContext.applyStyleToSectionSeparator(cardAttributes,
            view.findViewById(R.id.ts_plugin_dynamic_form_section_separator))

        view.findViewById<View>(R.id.ts_plugin_dynamic_form_vg_footer).setBackgroundColor(
            cardStyle.backgroundColorHex
        )
        view.setBackgroundColor(view.context.getColorHex(R.color.ts_components_background))


    }

    protected lateinit var adapter: DynamicFormAdapter
    protected lateinit var rv: RecyclerView

    /**
     * Each call builds a new adapter and replaces the previous one. The view!! call throws if the
     * fragment has no view. The buttons map uses the keys "continue" and "cancel", and a missing
     * key sets that button's text to null.
     */
    fun createUI(actions: List<IForm>, buttons: Map<String, String>?) {
        adapter = DynamicFormAdapter(
            actions,
            styleBundle,
            viewModel
        )

        rv = view!!.findViewById<RecyclerView>(R.id.ts_plugin_dynamic_form_rv).apply {
            // Nested scrolling is enabled because group rows hold their own inner RecyclerViews.
            ViewCompat.setNestedScrollingEnabled(this, true)
            layoutManager = CenterLayoutManager(context)
            // The qualified this selects the fragment's adapter field, not the RecyclerView's own
            // adapter property inside apply.
            adapter = this@BaseDynamicFragment.adapter
        }

        buttons?.let {
            btnContinue.text = it.get("continue")
            btnCancel.text = it.get("cancel")
        }

    }


    /**
     * The message is shown as negative toolbar text, and a delayed task restores the default text
     * after 3000 ms.
     */
    fun createError(error: String) {
        toolbarIntro.setNegativeText(error)
        toolbarIntro.visibility = View.VISIBLE
        Runnable {
            toolbarIntro.resetToDefaultText()
        }.delayUI(toolbarIntro, 3000L)

    }

    /**
     * Errors are handled in two passes. First, the error is set right away if the group's holder
     * and the item's holder are laid out and the item is shown. Then a one-shot scroll listener
     * repeats the lookup once scrolling to the group stops. groupIndex is a position in the outer
     * list, and itemIndex is a position in that group's inner list.
     */
    fun createFieldError(error: TSDDynamicFormErrorItem) {
        toolbarIntro.resetToDefaultText()
        val idx = error.itemIndex
        if (idx != null) {
            val vh = rv.findViewHolderForAdapterPosition(error.groupIndex)
            if (vh != null) {
                // Assumes the group position holds a GroupDynamicViewHolder; any other holder there
                // makes the cast throw. An item row that is not laid out is skipped here.
                val rvVH = (vh as GroupDynamicViewHolder).rv.findViewHolderForAdapterPosition(idx) as? BaseDynamicViewHolder<IForm>
                if (rvVH != null && rvVH.itemView.isShown) {
                    rvVH.setError(error.error)
                }

            } else {
                // When the group row is not laid out, the error's name goes to the toolbar
                // instead.
                createError(error.error.name)
            }
        } else {
            // With no item index the error belongs to no single field, so only the toolbar shows
            // it.
            createError(error.error.name)
        }

        // Once the scroll to the group finishes, show the error on the field
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The listener is kept in a local so it can remove itself, which makes it run
                    // once per createFieldError call.
                    val listener = this
                    recyclerView.removeOnScrollListener(listener)

                    val idx = error.itemIndex
                    if (idx != null) {
                        val vh = rv.findViewHolderForAdapterPosition(error.groupIndex)
                        if (vh != null) {
                            (vh as GroupDynamicViewHolder).rv.removeOnScrollListener(listener)
                            (vh.rv.findViewHolderForAdapterPosition(idx) as? BaseDynamicViewHolder<IForm>)?.setError(
                                error.error)
                        } else {
                            createError(error.error.name)
                        }
                    } else {
                        createError(error.error.name)
                    }


                }
            }
        })

        // Scrolling brings the group into view so that the idle callback can find its holders.
        rv.smoothScrollToPosition(error.groupIndex)
    }

}
