/*
 * Checks the choices that the handler's confirmation, information and fallback-action screens send
 * back. Each test starts the promise, collects it with results, finds the screen with shown and
 * acts on it. Confirmation gives 0 for the positive button and 1 for back, and information gives
 * -1 on acknowledgment. The fallback list offers one row per action handed in.
 */
package com.ts.sdk.ui.controlflow

import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticatorFallbackAction
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.UIAuthenticatorSession
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.controlflow.promise.confirmation.TSConfirmationFragment
import com.ts.sdk.ui.controlflow.promise.confirmation.TSInformationFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class DialogsScreenTest : UIHandlerScreenTest() {

    @Test
    fun confirmationSendsContinueAndBackSendsCancel() {
        // results is registered before shown, because the screen appears on the first listener.
        val yes = handler.getConfirmationInput("Delete?", "Remove the key", "Yes", "No", action, clientContext).results()
        shown<TSConfirmationFragment<*>>().view<Button>(R.id.ts_promise_confirmation_btn_positive).performClick()
        assertEquals(0, yes.single().userChoice)

        val back = handler.getConfirmationInput("Delete?", "Remove the key", "Yes", "No", action, clientContext).results()
        // Back from the navigation icon counts as the negative choice, 1.
        shown<TSConfirmationFragment<*>>().onBackPressed(TSView.BackClickType.Navigation)
        assertEquals(1, back.single().userChoice)
    }

    @Test
    fun informationIsAcknowledged() {
        val ok = handler.getInformationResponse("Done", "Key removed", "OK", action, clientContext).results()
        val screen = shown<TSInformationFragment<*>>()
        assertEquals("Key removed", screen.view<android.widget.TextView>(R.id.ts_promise_confirmation_tv_content).text.toString())
        screen.view<Button>(R.id.ts_promise_confirmation_btn_positive).performClick()
        assertEquals(-1, ok.single().userChoice)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun fallbackOffersOneButtonPerValidAction() {
        // A started password session is needed because selectAuthenticatorFallbackAction takes the
        // session. The cast gives the session the type that call expects.
        val session = handler.createPasswordAuthSession("Password", "alice")
        session.startSession(description(AuthenticatorType.Password), AuthenticatorSessionMode.Authentication, action, clientContext)
        val choice = handler.selectAuthenticatorFallbackAction(
            listOf(AuthenticatorFallbackAction.Retry, AuthenticatorFallbackAction.AuthMenu), null,
            session as UIAuthenticatorSession<InputResponseType>, action, clientContext
        ).results()
        // shown takes the first DialogFragment it finds, and the options list lives in its dialog
        // rather than in the fragment's view.
        val options = shown<DialogFragment>().requireDialog().findViewById<RecyclerView>(R.id.ts_view_rv_options)

        assertEquals(2, options.adapter!!.itemCount)
        // Row 1 is the second action, AuthMenu.
        options.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf(AuthenticatorFallbackAction.AuthMenu), choice)
    }
}
