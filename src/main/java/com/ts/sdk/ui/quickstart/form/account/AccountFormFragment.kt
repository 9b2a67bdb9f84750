/*
 * Shows the account form: a header title, a body list and a footer list, filled each time the view
 * model's payloadObserver delivers a FormTable. Separator and header styling is applied once in
 * onViewCreated, while both list adapters are rebuilt on every delivery. Taps in either list go to
 * viewModel.provideItem, and back presses go to viewModel.provideCancel.
 */
package com.ts.sdk.ui.quickstart.form.account

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUITags
import com.ts.sdk.ui.views.base.BaseFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.applyStyleToText
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.getStyle

class AccountFormFragment : BaseFragment(), TSFragment<AccountFormViewModel> {
    /**
     * Must be assigned before onViewCreated runs, because reading a lateinit property earlier
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var viewModel: AccountFormViewModel

    override var screenName: DefaultUIScreen = object : DefaultUIScreen {
        override val name: String = DefaultUITags.TAG_SCREEN_PLUGIN_MANAGE_ACCOUNT_FORM
    }

    override fun provideLayoutView(): Int? = R.layout.ts_qs_session_form_account


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner rather than to the fragment, so observation follows the
        // view's lifetime, which the observer's requireView() calls depend on.
        viewModel.payloadObserver.observe(viewLifecycleOwner, getObserverForPayload())

        val uiStyleAttributes = UIStyleAttributes(this)

        uiContext.applyStyleToSectionSeparator(
            uiStyleAttributes,
            requireView().findViewById<View>(R.id.ts_qs_space_header),
            requireView().findViewById<View>(R.id.ts_qs_space_footer)
        )

        // The tags section_header, title and highlighted select one style, used for both the
        // header background and the header title text.
        val header = uiStyleAttributes.copyWithTags("section_header", "title", "highlighted")
        requireView().findViewById<LinearLayout>(R.id.ts_qs_session_form_header).setBackgroundColor(
            uiContext.getStyle(
                header, arrayOf()
            ).backgroundColorHex
        )
        uiContext.applyStyleToText(
            header,
            requireView().findViewById<TextView>(R.id.ts_qs_session_form_header_title),
        )
    }

    private fun getObserverForPayload(): Observer<FormTable> {
        // Each delivery replaces both adapters, so any row state held by the earlier adapters is
        // discarded.
        return Observer { table ->
            requireView().findViewById<TextView>(R.id.ts_qs_session_form_header_title).text =
                table.title

            // One callback serves both lists, so body rows and footer buttons report to the view
            // model in the same way.
            val onFieldChanged: (FormFieldItem) -> Unit = {
                viewModel.provideItem(it)
            }

            requireView().findViewById<RecyclerView>(R.id.ts_qs_session_form_rv_body).adapter =
                AccountAdapter(
                    styleBundle,
                    table.menu,
                    onFieldChanged
                )
            requireView().findViewById<RecyclerView>(R.id.ts_qs_session_form_rv_footer).adapter =
                AccountFooterAdapter(styleBundle, table.footer, onFieldChanged)
        }
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        // Cancels through the view model and returns true whatever the back-click type is.
        viewModel.provideCancel()
        return true
    }
}
