/*
 * Builds the fallback menu when the view model starts and turns the user's choice into the promise
 * result. onStart publishes a title that names the canceled authenticator, along with a fixed
 * introduction. It then maps each valid option, in order, to a TSDAuthenticatorFallback with a
 * localized label and the session's fallback description. provideInput completes the session with
 * the chosen action, and provideCancel completes it with Cancel.
 */
package com.ts.sdk.ui.controlflow.promise.fallback

import com.ts.mobile.sdk.AuthenticatorFallbackAction
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.utils.parseAuthenticator
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.uihandler.FallbackAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticatorFallback

open class TSFallbackViewModel<Session : TSFallbackPromise> : TSViewModel<Session>(),
    FallbackAuthenticatorViewModel {

    /**
     * Assigned only at the end of onStart, so reading it earlier throws.
     */
    override lateinit var controlOptions: List<TSDAuthenticatorFallback>

    override fun onStart() {
        super.onStart()

        val options = mutableListOf<TSDAuthenticatorFallback>()
        val authenticatorTitle = session.canceledSession.description.parseAuthenticator(this).title

        titleMutableObserver.setUpdateValue(
            formatString(R.string.ts_promise_fallback_title, authenticatorTitle)
        )
        introductionsMutableObserver.setUpdateValue(
            formatString(R.string.ts_promise_fallback_content)
        )

        // One entry per valid option, in the same order; any action other than the four listed
        // gets the retry label.
        session.validOptions.forEach { fallback ->
            val action = when (fallback) {
                AuthenticatorFallbackAction.AuthMenu -> R.string.ts_promise_fallback_action_menu
                AuthenticatorFallbackAction.Cancel -> R.string.ts_promise_fallback_action_cancel
                AuthenticatorFallbackAction.Fallback -> R.string.ts_promise_fallback_action_fallback
                AuthenticatorFallbackAction.Retry -> R.string.ts_promise_fallback_action_retry
                else -> R.string.ts_promise_fallback_action_retry
            }
            options.add(TSDAuthenticatorFallback(formatString(action), session.fallbackDesc, fallback))
        }

        controlOptions = options
    }

    // Action
    override fun provideInput(input: TSDAuthenticatorFallback) {
        session.complete(input.fallback)
    }

    override fun provideCancel() {
        session.complete(AuthenticatorFallbackAction.Cancel)
    }
}
