/*
 * Runs a fingerprint authenticator session on top of TSAuthenticatorSession and holds one lazily
 * created FingerprintControllerStateManager. Before delegating to the base class, it turns UI off
 * in two cases. The first is when the policy action parses as TOTP provisioning at session start.
 * The second is when an error recovery is requested while no fragment exists. Input is not
 * collected from the user here: promiseInput returns an already completed future carrying a
 * fingerprint input built from the status hint string.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.fingerprint

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.FingerprintInput
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.R
import androidx.fragment.app.Fragment
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorSession
import com.ts.sdk.ui.uihandler.AuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.TSDPolicyAction
import com.ts.sdk.ui.uihandler.formatString

import timber.log.Timber

/**
 * An implementation of the [TSAuthenticatorSession] that uses [TSFingerprintDialogFragment] and
 * [TSFingerprintViewModel] by default for the fingerprint UI
 */
open class TSFingerprintSession(
    fragmentClass: Class<out Fragment> = DefaultUIScreens.AUTHENTICATOR_FINGERPRINT.defaultClass,
    viewModelClass: Class<out AuthenticatorBaseViewModel<in FingerprintInput>> = TSFingerprintViewModel::class.java)
    : TSAuthenticatorSession<FingerprintInput>(fragmentClass, viewModelClass) {

    /**
     * Created on first access and then reused for the life of the session, so every caller gets
     * the same state holder.
     */
    val controller: FingerprintControllerStateManager by lazy { FingerprintControllerStateManager() }

    /**
     * Starts the session; UI creation is disabled during TOTP provisioning.
     */
    override fun startSession(
        description: AuthenticatorDescription,
        mode: AuthenticatorSessionMode,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ) {
        val tsPolicyAction = with(TSDPolicyAction) { actionContext.parsePolicyAction }

        when (tsPolicyAction) {
            TSDPolicyAction.TOTP_PROVISION -> {
                // Set before super.startSession runs, so it is already false when the base class
                // starts the session. For any other action the flag is left unchanged.
                shouldShowUI = false
                Timber.i("startSession() disabled UI creation for Fingerprint during TOTP Provisioning")
            }
            else -> {}
        }

        super.startSession(description, mode, actionContext, clientContext)
    }

    /**
     * The future is completed before it is returned, so callers receive the input at once.
     */
    override fun promiseInput(): PromiseFuture<InputOrControlResponse<FingerprintInput>, Void> = PromiseFuture<InputOrControlResponse<FingerprintInput>, Void>()
        .apply {
            complete(InputOrControlResponse.createInputResponse(
                FingerprintInput.create(formatString(R.string.ts_authenticator_fingerprint_status_hint))))
        }

    override fun promiseRecoveryForError(
        error: AuthenticationError,
        validRecoveries: List<AuthenticationErrorRecovery>,
        defaultRecovery: AuthenticationErrorRecovery
    ): PromiseFuture<*, *>? {

        // With no fragment, UI is turned off before the base class handles the recovery. It is not
        // switched back on here.
        if (fragment == null) {
            shouldShowUI = false
        }

        return super.promiseRecoveryForError(error, validRecoveries, defaultRecovery)
    }

}
