/*
 * Builds the invalid-authenticator screen state from the promise's authenticator description and
 * resolves that promise. onStart parses the description, then publishes a formatted title and
 * introduction to the observers and sets the action label. Both cancel and complete call
 * session.complete(true), so the promise resolves to true whichever way the user leaves.
 */
package com.ts.sdk.ui.controlflow.promise.ia

import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.utils.parseAuthenticator
import com.ts.sdk.ui.uihandler.InvalidatedAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.uihandler.formatString

/**
 * Base TSViewModel implementation of the [InvalidatedAuthenticatorViewModel] interface
 *
 * @method onStart
 * @method  provideComplete
 */
open class TSInvalidAuthenticatorViewModel<Session : TSInvalidAuthenticatorPromise> : TSViewModel<Session>(),
        InvalidatedAuthenticatorViewModel {

    /**
     * Set only in onStart, so reading this or completeCta before onStart runs throws.
     */
    override lateinit var authenticator: TSDAuthenticator<AuthenticatorDescription>
    override lateinit var completeCta: String

    override fun onStart() {
        super.onStart()

        // Must come before the title step, which reads authenticator.title.
        authenticator = session.description.parseAuthenticator(this)
        titleMutableObserver.setUpdateValue(formatString(
            R.string.ts_promise_invalid_authenticator_title,
            authenticator.title
        ))

        introductionsMutableObserver.setUpdateValue(formatString(R.string.ts_promise_invalid_authenticator_content))
        completeCta = formatString(R.string.ts_promise_invalid_authenticator_cta)
    }

    override fun provideCancel() {
        session.complete(true)
    }

    override fun provideComplete() {
        session.complete(true)
    }
}
