/*
 * Connects one authenticator session to the UI. onStart parses the session description into
 * authenticator and publishes its title and introductions. User input, control requests and cancel
 * each complete the session's positive promise. setError takes one of two paths. In a retry case
 * it publishes on the retry observer and returns a promise that is already completed. Otherwise it
 * publishes a recoverable error and keeps errorPromise open until provideErrorRecovery completes
 * it. Public LiveData getters expose lazily created mutable holders.
 */
package com.ts.sdk.ui.base.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.ControlRequest
import com.ts.mobile.sdk.ControlRequestType
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.utils.PromiseFutureDelegate
import com.ts.sdk.ui.base.utils.parseAuthenticatorSession
import com.ts.sdk.ui.base.utils.parseError
import com.ts.sdk.ui.base.utils.parseErrorRetryRecoveryOrNull
import com.ts.sdk.ui.uihandler.AuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.RecoverableAuthenticationErrorViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticationError
import com.ts.sdk.ui.uihandler.TSDAuthenticationErrorRecovery
import com.ts.sdk.ui.uihandler.TSDAuthenticatorSession
import com.ts.sdk.ui.uihandler.TSDRecoverableAuthenticationError

import org.json.JSONObject

abstract class TSAuthenticatorViewModel<InputType : InputResponseType, Session : TSAuthenticatorSession<InputType>> :
    TSViewModelWithEscapeOptions<Session>(),
    AuthenticatorBaseViewModel<InputType>, RecoverableAuthenticationErrorViewModel {

    override val authenticatorExpiredObserver: LiveData<AuthenticatorSessionMode>
        get() = authenticatorExpiredMutableObserver

    override val authenticatorRestartObserver: LiveData<Unit>
        get() = authenticatorRestartMutableObserver

    override val errorRetryObserver: LiveData<TSDAuthenticationError>
        get() = errorRetryMutableObserver

    override val errorRecoveryObserver: LiveData<TSDRecoverableAuthenticationError>
        get() = errorRecoveryMutableObserver

    override val currentMode: AuthenticatorSessionMode
        get() = session.mode

    /**
     * Set only by initializeAuthenticator, so reading it before onStart throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var authenticator: TSDAuthenticatorSession<AuthenticatorDescription>

    override fun onStart() {
        super.onStart()
        initializeAuthenticator()
    }

    /**
     * Called from onStart and setExpired, and it re-reads session.description each time, so a mode
     * change made beforehand is reflected.
     */
    protected fun initializeAuthenticator() {
        // parse authenticator description.
        authenticator = session.description.parseAuthenticatorSession(this)
        // show title and intro.
        titleMutableObserver.setUpdateValue(authenticator.title)
        introductionsMutableObserver.setUpdateValue(authenticator.introductions)
    }

    override fun provideControlRequest(type: ControlRequestType) {
        // The safe call means nothing happens when the session has no positive promise pending.
        session.promisePositive?.complete(InputOrControlResponse.createControlResponse(ControlRequest.create(type)))
    }

    override fun provideInput(input: InputType) {
        session.promisePositive?.complete(InputOrControlResponse.createInputResponse(input))
    }

    override fun provideCancel() {
        // Cancel takes the same route as provideControlRequest, with type CancelAuthenticator.
        session.promisePositive?.complete(InputOrControlResponse.createControlResponse(ControlRequest.create(ControlRequestType.CancelAuthenticator)))
    }

    fun setExpired() {
        // Mode changes before re-parsing so currentMode already reads Registration during
        // initializeAuthenticator and for expired-observer listeners.
        session.mode = AuthenticatorSessionMode.Registration
        initializeAuthenticator()
        authenticatorExpiredMutableObserver.value = AuthenticatorSessionMode.Registration
    }

    fun setRestart() {
        // Used purely as a signal, and observers receive null rather than Unit.
        authenticatorRestartMutableObserver.value = null
    }

    open fun setError(
        error: AuthenticationError,
        validRecoveries: List<AuthenticationErrorRecovery>,
        defaultRecovery: AuthenticationErrorRecovery
    ): PromiseFuture<AuthenticationErrorRecovery, Void?> {
        // A null result means the error is not a retry case, and control falls through to the
        // recovery-choice path.
        val retryMode =
            parseErrorRetryRecoveryOrNull(error, defaultRecovery, uiContext, currentMode)
        if (retryMode != null) {
            val promise = PromiseFuture<AuthenticationErrorRecovery, Void?>()
            errorRetryMutableObserver.value = retryMode
            // Completed before return, so the caller continues with RetryAuthenticator without
            // waiting for the UI, and the observer only informs.
            promise.complete(AuthenticationErrorRecovery.RetryAuthenticator)
            return promise
        }
        val promise = PromiseFuture<AuthenticationErrorRecovery, Void?>()
        // Stored before setting the LiveData value, because setValue notifies active observers
        // synchronously, and a recovery chosen inside an observer must find this promise.
        errorPromise = promise
        val err = parseError(error, validRecoveries)
        errorRecoveryMutableObserver.value =
            TSDRecoverableAuthenticationError(err, this)

        return promise
    }

    /**
     * Error recovery option was selected from the option screen
     * @param item  - selected item
     */
    override fun provideErrorRecovery(item: TSDAuthenticationErrorRecovery) {
        // Does nothing when no error is awaiting recovery.
        errorPromise?.complete(item.recovery)
    }

    override fun provideErrorRecovery(item: AuthenticationErrorRecovery) {
        errorPromise?.complete(item)
    }

    /**
     * Provide escape option
     * @param opt  - selected option
     */
    override fun provideEscapeOption(opt: ActionEscapeOption) {
        // Completes the session itself rather than promisePositive, with an empty JSON object as
        // the escape payload.
        session.complete(InputOrControlResponse.createEscapeResponse(opt, JSONObject()))
    }

    /**
     * this property is responsible for notifying clients when authenticator is expired
     * and serve how authenticator should behave.
     */
    protected val authenticatorExpiredMutableObserver by lazy { MutableLiveData<AuthenticatorSessionMode>() }

    /**
     * this property is responsible for notifying clients when authenticator should be restarted
     */
    protected val authenticatorRestartMutableObserver by lazy { MutableLiveData<Unit>() }

    /**
     * Holds the promise from setError's recovery-choice path until one of the provideErrorRecovery
     * overloads completes it.
     */
    protected var errorPromise: PromiseFuture<AuthenticationErrorRecovery, Void?>? by PromiseFutureDelegate<AuthenticationErrorRecovery, Void?>()

    /**
     * Receives a value only from setError's non-retry path, wrapping the parsed error with this
     * view model as its handler.
     */
    protected val errorRecoveryMutableObserver by lazy { MutableLiveData<TSDRecoverableAuthenticationError>() }

    /**
     * Receives a value only when setError finds a retry case.
     */
    protected val errorRetryMutableObserver by lazy { MutableLiveData<TSDAuthenticationError>() }

}
