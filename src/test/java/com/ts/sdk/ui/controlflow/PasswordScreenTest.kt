/*
 * Checks what the password screen hands to its session in both modes. start creates a session,
 * starts it in the given mode and opens an input promise, returning the list that collects its
 * results. In authentication the typed text is expected back trimmed. In registration a weak
 * password is refused with the strength error in the intro and nothing sent, while a stronger one
 * matching its verify field is sent.
 */
package com.ts.sdk.ui.controlflow

import android.widget.Button
import android.widget.EditText
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.PasswordInput
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.authenticator.password.TSPasswordFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PasswordScreenTest : UIHandlerScreenTest() {

    /**
     * run makes the session the receiver, so the calls reach its members and the last expression,
     * the results list, is returned.
     */
    private fun start(mode: AuthenticatorSessionMode) = handler.createPasswordAuthSession("Password", "alice").run {
        startSession(description(AuthenticatorType.Password), mode, action, clientContext)
        promiseInput().results()
    }

    @Test
    fun handsTheTypedPasswordTrimmedToTheSession() {
        val input = start(AuthenticatorSessionMode.Authentication)
        val screen = shown<TSPasswordFragment<*>>()

        // The leading spaces and the trailing newline are expected to be stripped, leaving s3cret.
        screen.view<EditText>(R.id.ts_input_et).setText("  s3cret\n")
        screen.view<Button>(R.id.ts_input_btn_send).performClick()

        assertEquals("s3cret", (input.single().response as PasswordInput).password)
    }

    @Test
    fun registrationRefusesAWeakPasswordAndTakesAStrongOne() {
        val input = start(AuthenticatorSessionMode.Registration)
        val screen = shown<TSPasswordFragment<*>>()
        val password = screen.view<EditText>(R.id.ts_input_et)
        val verify = screen.view<EditText>(R.id.ts_input_et_verify)
        val send = screen.view<Button>(R.id.ts_input_btn_send)

        // Seven characters, all lowercase plus a digit; the next try only adds an uppercase first
        // letter and is accepted.
        password.setText("abcdef1")
        verify.setText("abcdef1")
        send.performClick()
        assertTrue(input.isEmpty())
        // The intro is compared with the raw key name, not with a text looked up through
        // getString.
        assertEquals("ts_authenticator_password_error_reg_strength_validation_failed", screen.intro)

        password.setText("Abcdef1")
        verify.setText("Abcdef1")
        send.performClick()
        assertEquals("Abcdef1", (input.single().response as PasswordInput).password)
    }
}
