/*
 * Connects the SDK's authentication-configuration session to this UI. startSession stores the
 * services before it calls the base start, and the view model reaches them through
 * session.services. It then marks the client context with the "ts_skip_invalidation_ui" key, and
 * endSession removes that key. Authenticator lists from the SDK go to the view model through
 * viewModelListener.
 */
package com.ts.sdk.ui.controlflow.session.config

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.AuthenticationConfigurationSessionServices
import com.ts.mobile.sdk.ConfigurableAuthenticator
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.UIAuthenticationConfigurationSession
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSSession
import com.ts.sdk.ui.base.utils.containsAndRemove
import com.ts.sdk.ui.base.utils.modify
import com.ts.sdk.ui.uihandler.ConfigurationViewModel
import com.ts.sdk.ui.uihandler.DefaultUIScreens

open class TSConfigurationSession(
    fragmentClass: Class<out Fragment> = DefaultUIScreens.CONFIGURATION.defaultClass,
    viewModelClass: Class<out ConfigurationViewModel> = TSConfigurationViewModel::class.java
) : TSSession(fragmentClass, viewModelClass), UIAuthenticationConfigurationSession {

    /**
     * lateinit, so a read before startSession throws. The view model's uiContext and every request
     * method read this. The private setter means only startSession assigns it.
     */
    lateinit var services: AuthenticationConfigurationSessionServices
        private set

    /**
     * Created lazily on first use and bound to this session instance.
     */
    override val viewModelListener: ViewModelInitializeListener<TSConfigurationViewModel<*>>
            by lazy { ViewModelInitializeListener(this) }

    override fun startSession(
        services: AuthenticationConfigurationSessionServices,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ) {
        this.services = services
        super.startSession(clientContext, actionContext)
        // Here clientContext is the parameter, which shadows the property. The key is set on the
        // map passed in, while endSession acts on the session's clientContext property.
        clientContext.modify("ts_skip_invalidation_ui")
    }

    override fun endSession() {
        super.endSession()
        clientContext.containsAndRemove("ts_skip_invalidation_ui")
    }

    override fun setAuthenticatorsList(authenticators: List<ConfigurableAuthenticator>) {
        // The raw SDK list is passed as is; the view model converts it into display items and
        // publishes them to the fragment's list observer.
        viewModelListener.runInViewModel { viewModel ->
            viewModel.setAuthenticators(authenticators)
        }
    }
}
