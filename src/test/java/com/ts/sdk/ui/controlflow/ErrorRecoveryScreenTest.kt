/*
 * Drives the error-recovery prompt of a password authenticator session and checks which recovery
 * each kind of error leads to. Both tests share a lazily started session: reading it starts the
 * session and opens an input promise, and the tests expect that promise to bring up the password
 * screen. An invalid-input error is expected to resolve at once with the default retry and to
 * clear the typed text. A locked-authenticator error is expected to show a dialog listing every
 * offered recovery and to resolve with the one the user clicks.
 */
package com.ts.sdk.ui.controlflow

import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.authenticator.password.TSPasswordFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ErrorRecoveryScreenTest : UIHandlerScreenTest() {

    /**
     * Lazy, so the session starts only when a test first reads it; the input promise opened here
     * is what puts the password fragment up.
     */
    private val session by lazy {
        handler.createPasswordAuthSession("Password", "alice").apply {
            startSession(description(AuthenticatorType.Password), AuthenticatorSessionMode.Authentication, action, clientContext)
            promiseInput()
        }
    }

    /**
     * Reads session first so the lazy start runs before shown looks for the fragment; let drops
     * the session and returns the fragment.
     */
    private fun shownSession() = session.let { shown<TSPasswordFragment<*>>() }

    @Test
    fun aWrongPasswordIsRetriedAtOnceWithTheFieldCleared() {
        val screen = shownSession()
        screen.view<EditText>(R.id.ts_input_et).setText("wrong")

        // RetryAuthenticator is both offered and the default, so the test expects it back without
        // any click.
        val recovery = session.promiseRecoveryForError(
            AuthenticationErrorImpl(AuthenticationErrorCode.InvalidInput, "wrong password"),
            listOf(AuthenticationErrorRecovery.RetryAuthenticator, AuthenticationErrorRecovery.Fail),
            AuthenticationErrorRecovery.RetryAuthenticator
        ).results()
        // Runs pending main-looper work so the retry is handled and the field cleared before the
        // checks.
        idle()

        assertEquals(listOf(AuthenticationErrorRecovery.RetryAuthenticator), recovery)
        assertTrue(screen.view<EditText>(R.id.ts_input_et).text.isEmpty())
    }

    @Test
    fun otherErrorsOfferTheRecoveriesInADialog() {
        shownSession()
        val recovery = session.promiseRecoveryForError(
            AuthenticationErrorImpl(AuthenticationErrorCode.AuthenticatorLocked, "locked"),
            listOf(AuthenticationErrorRecovery.RetryAuthenticator, AuthenticationErrorRecovery.SelectAuthenticator, AuthenticationErrorRecovery.Fail),
            AuthenticationErrorRecovery.Fail
        ).results()
        val dialog = shown<DialogFragment>().requireDialog()
        val options = dialog.findViewById<RecyclerView>(R.id.ts_view_rv_options)

        // One row per offered recovery, three in all.
        assertEquals(3, options.adapter!!.itemCount)
        // Position 1 is SelectAuthenticator, the second offered recovery, so the click overrides
        // the default Fail.
        options.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals(listOf(AuthenticationErrorRecovery.SelectAuthenticator), recovery)
    }
}
