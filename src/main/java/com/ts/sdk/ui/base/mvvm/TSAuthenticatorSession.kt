/*
 * Connects an SDK authenticator session to a view model: startSession stores the description and
 * mode, promiseInput hands out a promise that complete later resolves, and promiseRecoveryForError
 * passes errors to the view model and relays the recovery it picks. Each call into the view model
 * goes through viewModelListener.runInViewModel. startSession must run before mode or description
 * is read, because both are lateinit.
 */
package com.ts.sdk.ui.base.mvvm

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.UIAuthenticatorSession
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.utils.PromiseFutureDelegate
import com.ts.sdk.ui.uihandler.AuthenticatorBaseViewModel
import timber.log.Timber

/**
 * A TSSession for an UIAuthenticatorSession.
 */
abstract class TSAuthenticatorSession<Input : InputResponseType>(
    fragmentClass: Class<out Fragment>?,
    viewModelClass: Class<out AuthenticatorBaseViewModel<in Input>>?
) : TSSession(fragmentClass, viewModelClass), UIAuthenticatorSession<Input> {

    // Members set at the start of the authenticator
    lateinit var description: AuthenticatorDescription
    lateinit var mode: AuthenticatorSessionMode

    /**
     * Built lazily on first use, which casts this session to TSJourneyAction at that point.
     */
    override val viewModelListener: ViewModelInitializeListener<out TSAuthenticatorViewModel<Input, *>> by lazy {
        ViewModelInitializeListener<TSAuthenticatorViewModel<Input, *>>(this as TSJourneyAction)
    }

    /**
     * Holds the latest promise handed out by promiseInput; complete resolves it.
     */
    var promisePositive by PromiseFutureDelegate<InputOrControlResponse<Input>, Void>()

    /**
     * Returns false and does nothing when no promise is stored, for example before the first
     * promiseInput call; otherwise completes it and returns true.
     */
    fun complete(value: InputOrControlResponse<Input>): Boolean {
        promisePositive?.let {
            it.complete(value)
            return true
        }
        return false
    }

    override fun startSession(
        description: AuthenticatorDescription,
        mode: AuthenticatorSessionMode,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ) {
        this.description = description
        this.mode = mode
        Timber.d("Starting authenticator of ${javaClass.simpleName}")
        // The parent takes the client context first and the action context second.
        super.startSession(clientContext, actionContext)
    }

    override fun endSession() {
        super.endSession()
        Timber.d("Finished authenticator of ${javaClass.simpleName}")
    }

    override fun changeSessionModeToRegistrationAfterExpiration() {
        viewModelListener.runInViewModel { it.setExpired() }
    }

    override fun promiseInput(): PromiseFuture<InputOrControlResponse<Input>, Void> {
        val promise = PromiseFuture<InputOrControlResponse<Input>, Void>()
        // Stored before setRestart runs, so a response the view model sends on restart reaches
        // this promise through complete.
        promisePositive = promise
        viewModelListener.runInViewModel { it.setRestart() }
        return promise
    }

    override fun promiseRecoveryForError(
        error: AuthenticationError,
        validRecoveries: List<AuthenticationErrorRecovery>,
        defaultRecovery: AuthenticationErrorRecovery
    ): PromiseFuture<*, *>? {
        // Returned at once; it settles only when the completable from setError completes or
        // rejects, and a rejection passes its Void value through.
        val recovery = PromiseFuture<AuthenticationErrorRecovery, Void>()
        viewModelListener.runInViewModel {
            val completable = it.setError(error, validRecoveries, defaultRecovery)
            completable.addListener(object : ObservableFuture.Listener<AuthenticationErrorRecovery, Void?> {
                override fun onComplete(r: AuthenticationErrorRecovery?) {
                    recovery.complete(r)
                }

                override fun onReject(e: Void?) {
                    recovery.reject(e)
                }
            })
        }

        return recovery
    }
}
