/*
 * Passes the SDK's mobile-approve session callbacks on to the view model. Each callback logs what
 * it got, then hands the work to viewModelListener.runInViewModel, casting the view model to
 * TSMobileApproveViewModel. Target lists and OTPs become view model calls, and ending the session
 * also stops polling. The fragment and view model classes default to the mobile-approve screen and
 * TSMobileApproveViewModel.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.MobileApproveInput
import com.ts.mobile.sdk.MobileApproveOtp
import com.ts.mobile.sdk.MobileApproveTarget
import com.ts.mobile.sdk.UIAuthenticatorSessionMobileApprove
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSTargetsAuthenticatorSession
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.MobileApproveAuthenticatorViewModel

import timber.log.Timber

open class TSMobileApproveSession(
    val instructions: String,
    fragmentClass: Class<out Fragment> = DefaultUIScreens.AUTHENTICATOR_MOBILE_APPROVE.defaultClass,
    viewModelClass: Class<out MobileApproveAuthenticatorViewModel> = TSMobileApproveViewModel::class.java
) : TSTargetsAuthenticatorSession<MobileApproveInput, MobileApproveTarget>(
    fragmentClass = fragmentClass ,
    viewModelClass = viewModelClass),
    UIAuthenticatorSessionMobileApprove {
    /**
     * Built around this session. Every callback below reaches the view model only through this
     * listener.
     */
    override val viewModelListener: ViewModelInitializeListener<TSMobileApproveViewModel<*>>
            = ViewModelInitializeListener(this)

    override fun setAvailableTargets(targets: List<MobileApproveTarget>?) {
        Timber.d("setAvailableTargets, targets size = ${targets?.size ?: "is null"}")
        // A null target list is only logged and never forwarded. An empty list is still passed on.
        targets?.run {
            viewModelListener.runInViewModel{
                (it as TSMobileApproveViewModel).setAvailableTargets(this)
            }
        }
    }

    override fun setCreatedApprovalInfo(targets: List<MobileApproveTarget>?, otp: MobileApproveOtp?) {
        Timber.d("setCreatedApprovalInfo, targets =  ${targets?.size ?: "listIsNull"} , otp = ${otp?.value ?: "is null"}")
     // Targets and otp are passed through unchanged, even when null, so the view model must cope
     // with either one missing.
     viewModelListener.runInViewModel {
         (it as TSMobileApproveViewModel).setSelectedTargets(targets, otp)
     }

    }

    override fun endSession() {
        // The base session is ended first, then polling is stopped in the view model.
        super.endSession()
        viewModelListener.runInViewModel {
            (it as TSMobileApproveViewModel).stopPolling()
        }
    }

}
