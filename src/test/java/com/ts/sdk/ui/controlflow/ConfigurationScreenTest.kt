/*
 * Checks that a register button sends only one request while the previous one is unanswered, and
 * sends again once it is answered. The services fake records each registerAuthenticator call and
 * returns one shared promise. The test completes that promise to end the first request.
 */
package com.ts.sdk.ui.controlflow

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticationConfigurationSessionServices
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticatorConfigurationAction
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.ConfigurableAuthenticator
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.config.TSConfigurationFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigurationScreenTest : UIHandlerScreenTest() {

    private val registered = mutableListOf<ConfigurableAuthenticator>()
    /**
     * The same instance is returned for every registration, including the one made after it has
     * completed.
     */
    private val registration = PromiseFuture<Boolean, AuthenticationError>()

    private val services = object : AuthenticationConfigurationSessionServices {
        override fun getUiContext() = this@ConfigurationScreenTest.uiContext
        override fun finishSession() {}
        override fun requestRefreshAuthenticators() {}
        override fun setDefaultAuthenticator(authenticator: ConfigurableAuthenticator) = PromiseFuture<Boolean, AuthenticationError>()
        override fun registerAuthenticator(authenticator: ConfigurableAuthenticator, clientContext: Map<String, Any>?) =
            registration.also { registered += authenticator }

        override fun reregisterAuthenticator(authenticator: ConfigurableAuthenticator, clientContext: Map<String, Any>?) =
            PromiseFuture<Boolean, AuthenticationError>()

        override fun unregisterAuthenticator(authenticator: ConfigurableAuthenticator, clientContext: Map<String, Any>?) =
            PromiseFuture<Boolean, AuthenticationError>()
    }

    @Test
    fun registersAnAuthenticatorOneRequestAtATime() {
        // Password is registered and offers only unregister, while the pin is unregistered and
        // offers only register.
        val password = ConfigurableAuthenticator(description(AuthenticatorType.Password), listOf(AuthenticatorConfigurationAction.Unregister))
        val pin = ConfigurableAuthenticator(description(AuthenticatorType.Pincode, registered = false), listOf(AuthenticatorConfigurationAction.Register))
        val session = handler.createAuthenticationConfigurationSession("alice")
        session.startSession(services, action, clientContext)
        // The list is handed over after the session has started.
        session.setAuthenticatorsList(listOf(pin, password))

        val screen = shown<TSConfigurationFragment<*>>()
        // The pin comes first in the list given to the session, yet the test expects its row at
        // adapter position 1.
        val pinRow = screen.view<RecyclerView>(R.id.ts_gen_rv).findViewHolderForAdapterPosition(1)!!.itemView
        val register = pinRow.findViewById<Button>(R.id.ts_config_item_btn_action_register)
        register.performClick()
        // This second click comes while the first request is pending, and only one registration is
        // expected.
        register.performClick()
        assertEquals(listOf(pin), registered)

        // once the answer came, the next request goes through
        registration.complete(true)
        idle()
        // registration is already completed here, so this call gets a finished promise back.
        register.performClick()
        assertEquals(listOf(pin, pin), registered)
    }
}
