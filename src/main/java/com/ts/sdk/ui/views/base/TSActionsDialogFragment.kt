package com.ts.sdk.ui.views.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToText
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.backgroundColorHex

abstract class TSActionsDialogFragment<VM : BaseViewModel> : BaseDialogFragment(),
    TSFragment<VM> {

    protected lateinit var layout: LinearLayout
    protected lateinit var tvTitle: TextView
    protected lateinit var vgCtas: ViewGroup
    protected lateinit var tvMessage: TextView
    protected lateinit var rvOptions: RecyclerView

    override lateinit var viewModel: VM

    override fun provideLayoutView(): Int? = R.layout.ts_view_dialog

    override fun onCreateDialog(savedInstanceState: Bundle?): BaseAlertDialog {
        // View initialization
        val dialog = super.onCreateDialog(savedInstanceState)
        // The !! makes dialog creation throw if the layout lacks any of these ids.
        tvTitle = providedView.findViewById(R.id.ts_view_tv_title)!!
        tvMessage = providedView.findViewById(R.id.ts_view_tv_message)!!
        rvOptions = providedView.findViewById(R.id.ts_view_rv_options)!!
        vgCtas = providedView.findViewById(R.id.ts_view_bg_ctas)!!
        layout = providedView.findViewById(R.id.ts_view_dialog_layout)

        // LiveData observer, keep it up-to-date
        observe(viewModel.titleObserver, Observer { setTitle(it) })
        // Observers are registered only after the views are assigned, since their callbacks write
        // to tvTitle and tvMessage.
        observe(viewModel.introductionsObserver, Observer { setMessage(it) })

        // Style of the popup, refined per element by its tags
        val style = UIStyleAttributes(this@TSActionsDialogFragment, "popup")

        // The background comes from the plain "popup" style and covers the whole provided view;
        // the tagged styles below refine single elements.
        val popupStyle = uiContext.getStyle(style, arrayOf())
        providedView.setBackgroundColor(popupStyle.backgroundColorHex)

        uiContext.applyStyleToText(style.copyWithTags("popup", "title"), tvTitle)
        uiContext.applyStyleToText(style.copyWithTags("popup", "description"), tvMessage)
        // Only direct Button children of vgCtas are styled; buttons nested deeper are skipped.
        uiContext.applyStyleToButtons(style.copyWithTags("popup", "button"), vgCtas.children.filterIsInstance<Button>().toList())

        return dialog
    }


    /**
     * Callback for dialog canceling
     */
    protected abstract fun onDialogCanceled()

    /**
     * Sets title of the dialog.
     */
    protected fun setTitle(title: String) {
        tvTitle.text = title
    }

    /**
     * Sets message of the dialog.
     */
    protected fun setMessage(text: String) {
        tvMessage.text = text
    }

    /**
     * Sets orientation of the view layout of the actions
     * (options). Orientation should be set once before actions.
     */
    protected fun setActionsOrientation(orientation: Int) {
        // Throws if the fragment has no context; calling it again replaces the layout manager.
        rvOptions.layoutManager = LinearLayoutManager(context!!, orientation, false)
        rvOptions.visibility = View.VISIBLE
    }

    /**
     * Sets list of (possible) action buttons
     */
    protected fun setActions(btns: List<String>, onClickListener: (String, Int) -> Unit) {
        // Exactly one action shows the default CTA; zero or several actions go to the
        // RecyclerView, so an empty list shows an empty RecyclerView.
        if (btns.size == 1) {
            // Here we show the default CTA button at the bottom (vgCtas)
            // and we hide the recyclerView
            val btn = providedView.findViewById<Button>(R.id.ts_view_btn_default_cta)
            btn.visibility = View.VISIBLE
            btn.text = btns[0]
            btn.setOnClickListener {
                // The single button always reports index 0 with its current text, then the dialog
                // is dismissed.
                onClickListener.invoke((it as TextView).text.toString(), 0)
                dialog?.dismiss()
            }
            vgCtas.visibility = View.VISIBLE
            rvOptions.visibility = View.GONE
        } else {
            // Here we show the recyclerView and we hide the default CTA at the bottom
            if (rvOptions.layoutManager == null) {
                // Default orientation if not set
                setActionsOrientation(RecyclerView.VERTICAL)
            }
            rvOptions.adapter = OptionsRecyclerAdapter(styleBundle, btns, onClickListener)
            rvOptions.visibility = View.VISIBLE
            vgCtas.visibility = View.GONE
        }
    }
}
