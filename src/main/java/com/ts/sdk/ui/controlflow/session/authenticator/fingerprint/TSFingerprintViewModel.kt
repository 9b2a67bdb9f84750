/*
 * Drives the fingerprint authenticator screen: after start it relays each prompt controller
 * reported by the session's controller into LiveData for the UI, and cancellation goes back to
 * that controller. Direct input is refused because sensing begins with the session. Each error
 * resolves into a recovery through a returned PromiseFuture, completed at once, on a later pass of
 * the current looper for retries, or later after the UI handles a published recoverable error.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.fingerprint

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.FingerprintInput
import com.ts.mobile.sdk.FingerprintPromptController
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorViewModel
import com.ts.sdk.ui.base.utils.findRecovery
import com.ts.sdk.ui.base.utils.parseError
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.FingerprintAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDRecoverableAuthenticationError

@JvmSuppressWildcards
open class TSFingerprintViewModel<Session : TSFingerprintSession>(
) : TSAuthenticatorViewModel<FingerprintInput, Session>(), FingerprintAuthenticatorViewModel {

    protected val promptControllerMutableObserver = MutableLiveData<FingerprintPromptController?>()

    override val promptControllerObserver: LiveData<FingerprintPromptController?>
        get() = promptControllerMutableObserver

    override fun onStart() {
        super.onStart()

        // Relies on session being available by onStart; the listener uses value, which LiveData
        // accepts only on the main thread.
        session.controller.setChangedListener {
            promptControllerMutableObserver.value = it
        }
    }

    /**
     * Always throws; the Nothing return type marks that callers never get control back.
     */
    override fun provideInput(input: FingerprintInput): Nothing {
        throw DefaultUIHandlerUnsupportedException(
            "provideInput()", "Fingerprint sensor is listening from startSession()",
        )
    }

    override fun setError(
        error: AuthenticationError,
        validRecoveries: List<AuthenticationErrorRecovery>,
        defaultRecovery: AuthenticationErrorRecovery
    ): PromiseFuture<AuthenticationErrorRecovery, Void?> {
        val outputPromise = PromiseFuture<AuthenticationErrorRecovery, Void?>()
        when (error.errorCode) {
            AuthenticationErrorCode.Internal,
            AuthenticationErrorCode.AuthenticatorInvalidated -> {
                // A null from findRecovery falls through to the next choice, so the order is
                // ChangeAuthenticator, then SelectAuthenticator, then Fail; the !! throws if even
                // Fail yields null.
                val preferredRecoveryOption =
                    AuthenticationErrorRecovery.ChangeAuthenticator.findRecovery(validRecoveries, defaultRecovery)
                        ?: AuthenticationErrorRecovery.SelectAuthenticator.findRecovery(validRecoveries, defaultRecovery)
                        ?: AuthenticationErrorRecovery.Fail.findRecovery(validRecoveries, defaultRecovery)!!
                outputPromise.complete(preferredRecoveryOption)
                return outputPromise
            }
            AuthenticationErrorCode.AuthenticatorExternalConfigError -> {
                // Fail is chosen here without consulting validRecoveries.
                outputPromise.complete(AuthenticationErrorRecovery.Fail)
                return outputPromise
            }
            else -> {
            }
        }
        // Any other code retries when retry is offered; Looper.myLooper()!! requires a looper on
        // the calling thread.
        val retryRecovery = AuthenticationErrorRecovery.RetryAuthenticator.findRecovery(validRecoveries, defaultRecovery)
        if (retryRecovery != null) {
            // Retry is answered asynchronously on the current looper
            Handler(Looper.myLooper()!!).post { outputPromise.complete(retryRecovery) }
        } else {
            // Without retry, the promise stays open in errorPromise while the error, wrapped with
            // this view model, is published for the UI.
            errorPromise = outputPromise
            errorRecoveryMutableObserver.value =
                TSDRecoverableAuthenticationError(parseError(error, validRecoveries), this)
        }
        return outputPromise
    }

    override fun provideCancel() {
        session.controller.onCancel()
    }
}
