/*
 * Builds the authenticator-selection screen from a selection promise. On start it shows the
 * session's title and introductions, then filters and ranks the promise's options into a list for
 * the view. Each user action then completes the promise with one selection result.
 */
package com.ts.sdk.ui.controlflow.promise.sa

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorSelectionResult
import com.ts.sdk.ui.base.mvvm.TSViewModelWithEscapeOptions
import com.ts.sdk.ui.base.utils.parseAuthenticator
import com.ts.sdk.ui.base.utils.parseSession
import com.ts.sdk.ui.uihandler.SelectAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.uihandler.TSDSession
import org.json.JSONObject

open class TSSelectAuthenticatorViewModel<Session : TSSelectAuthenticatorPromise> :
    TSViewModelWithEscapeOptions<Session>(), SelectAuthenticatorViewModel {

    override val authenticatorsObserver : LiveData<List<TSDAuthenticator<AuthenticatorDescription>>>
        get() = authenticatorsMutableObserver

    protected val authenticatorsMutableObserver = MutableLiveData<List<TSDAuthenticator<AuthenticatorDescription>>>()

    /**
     * Parsed on first use, which is the title update in onStart, and reused after that.
     */
    protected val sessionData: TSDSession by lazy { parseSession(app) }

    override fun onStart() {
        super.onStart()

        // Updates
        titleMutableObserver.setUpdateValue(sessionData.title)
        introductionsMutableObserver.setUpdateValue(sessionData.introductions)

        // Authenticators: default first, then registered, then the rest
        val sortedAuthenticators = session.options.asSequence()
            .filter { it.authenticator.supportedOnDevice }
            .sortedBy { when {
                    // Ranks are 0 for default, 1 for registered and 2 for the rest. An option that
                    // is both default and registered gets 0, because the when stops at its first
                    // match. sortedBy is stable, so options [X, registered Y, default Z] come out
                    // as Z, Y, X, and options with equal ranks keep their original order.
                    it.authenticator.defaultAuthenticator -> 0
                    it.authenticator.registered -> 1
                    else -> 2
                }
            }
            .map {
                // The holder keeps the original description, so provideInput can pass it back
                // through dataHolder.
                it.authenticator.parseAuthenticator(
                    vm = this@TSSelectAuthenticatorViewModel,
                    holder = it.authenticator
                )
            }
            .toList()

        // Setting value, unlike postValue, must happen on the main thread. Each start replaces the
        // whole list.
        authenticatorsMutableObserver.value = sortedAuthenticators
    }

    override fun provideInput(input: TSDAuthenticator<AuthenticatorDescription>) {
        // Selection, abort and escape all complete the same promise. The escape sends an empty
        // JSON object as its extra data.
        session.complete(AuthenticatorSelectionResult.createSelectionRequest(
            input.dataHolder
        ))
    }

    override fun provideCancel() {
        session.complete(AuthenticatorSelectionResult.createAbortRequest())
    }

    override fun provideEscapeOption(opt: ActionEscapeOption) {
        session.complete(AuthenticatorSelectionResult.createEscapeRequest(
            opt,
            JSONObject()
        ))
    }
}
