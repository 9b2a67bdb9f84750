/*
 * Links the SDK's TOTP session callbacks to the TOTP view model. Target lists are forwarded
 * through viewModelListener.runInViewModel, while the challenge is only stored on the session for
 * others to read. By default the session uses the AUTHENTICATOR_TOTP screen's default fragment
 * class and TSTotpViewModel, and either can be replaced through the constructor.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.totp

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.TotpChallenge
import com.ts.mobile.sdk.TotpInput
import com.ts.mobile.sdk.TotpTarget
import com.ts.mobile.sdk.UIAuthenticatorSessionTotp
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSJourneyAction
import com.ts.sdk.ui.base.mvvm.TSTargetsAuthenticatorSession
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.TotpAuthenticatorViewModel

/**
 * default totp session, works with [TSTotpViewModel] by default
 */
open class TSTotpSession (fragmentClass: Class<out Fragment> = DefaultUIScreens.AUTHENTICATOR_TOTP.defaultClass, viewModelClass: Class<out TotpAuthenticatorViewModel> = TSTotpViewModel::class.java)
    : TSTargetsAuthenticatorSession<TotpInput, TotpTarget>(fragmentClass, viewModelClass), UIAuthenticatorSessionTotp {

    /**
     * view model listener to call totp api
     */
    override val viewModelListener: ViewModelInitializeListener<TSTotpViewModel<*>> = ViewModelInitializeListener(this as TSJourneyAction)

    /**
     * the current challenge (null if none)
     */
    var currentChallenge: TotpChallenge? = null

    /**
     * sets the selected target
     */
    override fun setTargetDevices(targets: List<TotpTarget>?) {
        // A null list is ignored, so the view model keeps any selection it already had.
        targets?.let {
            // The update goes through viewModelListener rather than a direct call, and available
            // targets below take the same path.
            viewModelListener.runInViewModel {
                it.setSelectedTargets(targets)
            }
        }
    }

    override fun setAvailableTargets(targets: List<TotpTarget>?) {
        targets?.let {
            viewModelListener.runInViewModel {
                it.setAvailableTargets(targets)
            }
        }
    }

    /**
     * keeps the current challenge
     */
    override fun setChallenge(challenge: TotpChallenge?) {
        // Only kept on the session and not passed to the view model; null clears any earlier
        // challenge.
        currentChallenge = challenge
    }
}
