/*
 * Shows a code supplied by the view model as text. When the view is created, the message view is
 * looked up and styled as body text with the "highlighted" attributes from the style bundle. It is
 * then given the view model's code if that is non-null.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.applyStyleToBodyText
import com.ts.sdk.ui.views.styles.UIStyleAttributes

/** This Fragment will display a code.
*/
open class TSShowCodeFragment<VM> : BaseSupportFragment(), TSFragment<VM> where VM : BaseViewModel, VM : IShowCodeViewModel {

    @LayoutRes
    override fun provideLayoutView(): Int = R.layout.ts_generics_show_polling_code

    override lateinit var viewModel: VM

    /**
     * Assigned in onViewCreated; since it is lateinit, reading it earlier throws.
     */
    protected lateinit var tvText: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // display code
        tvText = view.findViewById(R.id.ts_show_polling_code_tv_message)

        // apply style
        uiContext.applyStyleToBodyText(UIStyleAttributes(styleBundle, "highlighted"), tvText)

        // set incoming text, if any
        viewModel.code?.let {
            // The code is read once, at view creation, and a null code leaves the layout's text in
            // place.
            tvText.text = it
        }
    }
}
