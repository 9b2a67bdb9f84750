/*
 * Holds the configuration screen's state. It exposes one list stream and four action-result
 * streams as read-only LiveData over mutable backing fields. Each request method passes the same
 * gate, calls the matching session service, and attaches a listener built by result. On completion
 * or rejection, that listener clears the gate, calls replaceNextView, and publishes a
 * TSDCompletion with a formatted message to that action's stream. Only one action may run at a
 * time. Calls made while one is running are dropped with a warning.
 */
package com.ts.sdk.ui.controlflow.session.config

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.ConfigurableAuthenticator
import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.utils.parseConfigurableAuthenticators
import com.ts.sdk.ui.base.utils.pushNextView
import com.ts.sdk.ui.base.utils.replaceNextView
import com.ts.sdk.ui.uihandler.ConfigurationViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.uihandler.TSDCompletion

import timber.log.Timber

open class TSConfigurationViewModel<Session : TSConfigurationSession> : TSViewModel<Session>(), ConfigurationViewModel {

    /**
     * Protected mutable backing fields so subclasses can publish; outside code sees only the
     * LiveData getters below.
     */
    protected val authenticatorsMutableObserver = MutableLiveData<List<TSDAuthenticator<ConfigurableAuthenticator>>>()
    protected val registerResultMutableObserver = MutableLiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>>()
    protected val reregisterResultMutableObserver = MutableLiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>>()
    protected val unregisterResultMutableObserver = MutableLiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>>()
    protected val newDefaultResultMutableObserver = MutableLiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>>()

    override val authenticatorsObserver: LiveData<List<TSDAuthenticator<ConfigurableAuthenticator>>> get() = authenticatorsMutableObserver

    override val registerResultObserver: LiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>> get() = registerResultMutableObserver
    override val reregisterResultObserver: LiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>> get() = reregisterResultMutableObserver
    override val unregisterResultObserver: LiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>> get() = unregisterResultMutableObserver
    override val newDefaultResultObserver: LiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>> get() = newDefaultResultMutableObserver
    /**
     * Computed on every read from the session's services, so it is valid only after startSession
     * has run.
     */
    override val uiContext: UIContext get() = session.services.uiContext
    /**
     * True from the moment startRequestIfAvailable accepts a request until that request's listener
     * reaches postRequest.
     */
    private var hasActionPromiseRunning = false


    fun setAuthenticators(list: List<ConfigurableAuthenticator>) {
        // Replaces the whole list; the fragment answers by building a new adapter.
        authenticatorsMutableObserver.value = list.parseConfigurableAuthenticators(this)
    }

    override fun provideCancel() {
        // The fragment's back press ends here, finishing the whole configuration session.
        session.services.finishSession()
    }

    override fun requestRefresh() {
        session.services.requestRefreshAuthenticators()
    }


    override fun requestNewDefaultAuthenticator(authenticator: TSDAuthenticator<ConfigurableAuthenticator>) {

        // The gate comes first, so no service call is made and no view is pushed while another
        // action is running.
        if (!startRequestIfAvailable(authenticator)) return

        session.services.setDefaultAuthenticator(authenticator.dataHolder)
            .addListener(result(
                newDefaultResultMutableObserver, authenticator,
                R.string.ts_session_config_item_default_result,
                R.string.ts_session_config_item_default_failed
            ))
    }

    override fun requestRegister(authenticator: TSDAuthenticator<ConfigurableAuthenticator>) {
        if (!startRequestIfAvailable(authenticator)) return

        // Register, reregister and unregister pass the session's clientContext; setting the
        // default authenticator does not.
        session.services.registerAuthenticator(authenticator.dataHolder, session.clientContext)
            .addListener(result(
                registerResultMutableObserver, authenticator,
                R.string.ts_session_config_item_register_result,
                R.string.ts_session_config_item_register_failed
            ))
    }

    override fun requestReregister(authenticator: TSDAuthenticator<ConfigurableAuthenticator>) {

        if (!startRequestIfAvailable(authenticator)) return

        session.services.reregisterAuthenticator(authenticator.dataHolder, session.clientContext)
            .addListener(result(
                reregisterResultMutableObserver, authenticator,
                R.string.ts_session_config_item_reregister_result,
                R.string.ts_session_config_item_reregister_failed
            ))
    }

    override fun requestUnregister(authenticator: TSDAuthenticator<ConfigurableAuthenticator>) {

        if (!startRequestIfAvailable(authenticator)) return

        session.services.unregisterAuthenticator(authenticator.dataHolder, session.clientContext)
            .addListener(result(
                unregisterResultMutableObserver, authenticator,
                R.string.ts_session_config_item_unregister_result,
                R.string.ts_session_config_item_unregister_failed
            ))
    }

    /**
     * Check-then-set gate. Example: tap register, then tap unregister before register finishes.
     * The second call sees true, logs, and returns false, so unregister never reaches the
     * services. pushNextView here is balanced by replaceNextView in postRequest.
     */
    private fun startRequestIfAvailable(item: TSDAuthenticator<ConfigurableAuthenticator>): Boolean {

        if (hasActionPromiseRunning) {

            Timber.w("startRequestIfAvailable: stopped due to 'hasActionPromiseRunning' being $hasActionPromiseRunning")
            return false
        }

        hasActionPromiseRunning = true
        session.pushNextView()
        return true
    }

    /**
     * Generic in T because each service call returns a future of its own result type. The result
     * value is ignored; only the item's title and the error message go into the text.
     */
    private fun <T> result(
        observableData: MutableLiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>>,
        item: TSDAuthenticator<ConfigurableAuthenticator>,
        @StringRes successMsgId: Int,
        @StringRes failMsgId: Int
    ) = object : ObservableFuture.Listener<T, AuthenticationError> {

        override fun onComplete(result: T) {
            // Success strings take one format argument, the authenticator title; failure strings
            // take the title and the error message.
            val str = app.getString(successMsgId, item.title)
            postRequest(
                content = str
            )
        }

        override fun onReject(exception: AuthenticationError) {
            val str = app.getString(failMsgId, item.title, exception.message)
            postRequest(
                error = exception,
                content = str
            )
        }

        private fun postRequest(error: AuthenticationError? = null, content: String) {

            // The flag is cleared before the value is published, so an observer that reacts to the
            // result by starting a new request is not blocked by the gate.
            hasActionPromiseRunning = false
            session.replaceNextView()

            // The completion carries the item as well as the text, so consumers can tell which
            // authenticator the result belongs to.
            observableData.value = TSDCompletion(
                content = content,
                item = item,
                error = error
            )
        }
    }
}
