package com.ts.sdk.ui.controlflow.promise.confirmation

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.ts.sdk.ui.R
import com.ts.sdk.ui.uihandler.ConfirmationViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons

/**
 * Confirmation/Rejection screen.
 *
 * This screen is either displayed as a confirmation screen or a rejection screen.
 * It shows the confirmation that a user action has taken place so she can acknowledge it, or explains why a user
 * action has been rejected to the user.
 *
 */
open class TSConfirmationFragment<VM: ConfirmationViewModel>: TSInformationFragment<VM>() {

    override fun provideLayoutView(): Int? {
        return R.layout.ts_promise_confirmation
    }

    /* ----------------------------------------------------------------------------
       UI components
       ---------------------------------------------------------------------------- */
    /** The cancel button */
    protected val tvCancel get() = view!!.findViewById<Button>(R.id.ts_promise_confirmation_btn_negative)


    /* ----------------------------------------------------------------------------
       Fragment lifecycle
       ---------------------------------------------------------------------------- */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cancel button is looked up from the current view, so it is touched only once the
        // view exists, and it is styled for each new view.
        super.onViewCreated(view, savedInstanceState)

        uiContext.applyStyleToButtons(UIStyleAttributes(this), tvCancel)
        tvCancel.text = viewModel.rejectCta
        tvCancel.setOnClickListener { viewModel.provideReject() }
        tvCancel.visibility = View.VISIBLE

        // The same confirmation image is used whatever the session type.
        ivDescrption.setImageResource(R.drawable.ts_drawable_user_confirmation)
    }


    /**
     * Home navigation is Cancel; the view model's provideCancel answers like the negative button.
     */
    override fun homeNavigationType(): BaseSupportFragment.HomeNavigationType = BaseSupportFragment.HomeNavigationType.Cancel

}
