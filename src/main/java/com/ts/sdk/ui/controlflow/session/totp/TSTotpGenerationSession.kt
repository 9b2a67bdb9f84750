/*
 * Passes the SDK's TOTP generation session calls on to the view model through viewModelListener.
 * startSession keeps the services and then starts the base session. Codes and messages are
 * forwarded to the view model. promiseChallengeInput hands back a pending promise that is stored
 * here, and it asks the view model to show challenge selection.
 */
package com.ts.sdk.ui.controlflow.session.totp

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.TotpChallengeInput
import com.ts.mobile.sdk.TotpGenerationSessionServices
import com.ts.mobile.sdk.UITotpGenerationSession
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSJourneyAction
import com.ts.sdk.ui.base.mvvm.TSSession
import com.ts.sdk.ui.base.utils.PromiseFutureDelegate
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.TotpViewModel

open class TSTotpGenerationSession(
    fragmentClass: Class<out Fragment> = DefaultUIScreens.TOTP_GENERATION.defaultClass,
    viewModelClass: Class<out TotpViewModel> = TSTotpGenerationViewModel::class.java
) : TSSession(fragmentClass, viewModelClass), UITotpGenerationSession {

    /**
     * The pending challenge answer, held on the session so it can be completed after
     * promiseChallengeInput has returned.
     */
    var promiseChallenge: PromiseFuture<InputOrControlResponse<TotpChallengeInput>, Void>? by PromiseFutureDelegate()

    /**
     * Set only in startSession; reading it before then throws.
     */
    lateinit var services: TotpGenerationSessionServices
        private set

    /**
     * Built on first use and tied to this session as the journey action.
     */
    override val viewModelListener by lazy {
        @Suppress("UNCHECKED_CAST")
        ViewModelInitializeListener<TSTotpGenerationViewModel<*>>(this as TSJourneyAction)
    }

    /**
     * A code without times goes to the view model as it is, which shows it without a countdown.
     */
    override fun setTotpCode(code: String, ttlSeconds: Int?, remainingSeconds: Int?) =
        viewModelListener.runInViewModel { it.setNewCode(code, ttlSeconds, remainingSeconds) }

    override fun startSession(
        totpGenerationSessionServices: TotpGenerationSessionServices,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ) {
        // Assigned before super.startSession so anything the base start triggers can already read
        // services.
        services = totpGenerationSessionServices
        super.startSession(clientContext, actionContext)

    }

    override fun setMessage(message: String) {
        viewModelListener.runInViewModel { it.setMessage(message) }
    }

    /**
     * With non-null Int arguments Kotlin picks this overload over the nullable one, and both
     * forward the same way.
     */
    fun setTotpCode(code: String, ttlSeconds: Int, remainingSeconds: Int) {
        viewModelListener.runInViewModel {
            it.setNewCode(
                code,
                ttlSeconds,
                remainingSeconds
            )
        }
    }

    override fun promiseChallengeInput(): PromiseFuture<InputOrControlResponse<TotpChallengeInput>, Void> {
        val promise = PromiseFuture<InputOrControlResponse<TotpChallengeInput>, Void>()
        // Replaces any earlier pending promise, so only the latest request can be answered here.
        promiseChallenge = promise
        // The promise is stored first, so it is in place when the view model's challenge screen
        // responds.
        viewModelListener.runInViewModel {
            it.setChallenge()
        }
        return promise
    }

}
