/*
 * Checks a TOTP generation session: showing the code and taking a typed challenge. A services
 * object counts startCodeGeneration calls and is handed to the session at start. After setTotpCode
 * the code screen shows and generation should have started exactly once. A challenge promise then
 * shows a challenge chooser whose first row leads to a text field, and back returns to the chooser
 * without answering. The typed challenge is then sent through the promise.
 */
package com.ts.sdk.ui.controlflow

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.TotpGenerationSessionServices
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TextInputFragment
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationCodeFragment
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationFragment
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationSelectChallengeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TotpGenerationScreenTest : UIHandlerScreenTest() {

    /**
     * Counts startCodeGeneration calls; each test gets a new instance, so it starts at zero.
     */
    private var generations = 0

    private val services = object : TotpGenerationSessionServices {
        // Qualified this, because an unqualified this here means the services object itself.
        override fun getUiContext() = this@TotpGenerationScreenTest.uiContext
        override fun startCodeGeneration() {
            generations++
        }

        // Left empty; no test here checks how the session ends.
        override fun finishSession() {}
    }

    @Test
    fun showsTheCodeAndSendsATypedChallenge() {
        val session = handler.createTotpGenerationSession("alice", null)
        session.startSession(services, action, clientContext)
        session.setTotpCode("314159", 30, 20)
        val code = shown<TSTotpGenerationCodeFragment<*>>()
        // Exactly one generation by the time the code is shown.
        assertEquals(1, generations)
        assertEquals("314159", code.view<TextView>(R.id.ts_totp_tv_code).text.toString())

        val challenge = session.promiseChallengeInput().results()
        (shown<TSTotpGenerationSelectChallengeFragment<*>>().requireView() as RecyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // back from the typed challenge returns to the choice of challenge
        shown<TSTotpGenerationFragment<*>>().onBackPressed(TSView.BackClickType.Toolbar)
        // The chooser is looked up again after back rather than reusing the earlier reference.
        shown<TSTotpGenerationSelectChallengeFragment<*>>().requireView().let { it as RecyclerView }
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Going back and reopening must not answer the promise.
        assertTrue(challenge.isEmpty())

        val input = shown<TextInputFragment<*>>()
        input.view<EditText>(R.id.ts_input_et).setText("8812")
        input.view<Button>(R.id.ts_input_btn_send).performClick()
        // The challenge arrives as typed, unchanged.
        assertEquals("8812", challenge.single().response.challenge)
    }
}
