/*
 * Checks the authenticator picker with an unregistered PIN and a registered password, passed in
 * that order. Registered entries come first, so the password lands at row 0 and the PIN at row 1.
 * Clicking the PIN must leave the choice unanswered, and clicking the password resolves it with
 * that same description.
 */
package com.ts.sdk.ui.controlflow

import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticationOption
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.PolicyAction
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.promise.sa.TSSelectAuthenticatorFragment
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SelectAuthenticatorScreenTest : UIHandlerScreenTest() {

    @Test
    fun picksARegisteredAuthenticatorAndIgnoresAnUnregisteredOne() {
        val pin = description(AuthenticatorType.Pincode, registered = false)
        val password = description(AuthenticatorType.Password)
        val authentication = PolicyAction(uiContext, emptyList(), "authentication")
        // The PIN is passed first, so finding it at row 1 shows the list was reordered.
        val choice = handler.selectAuthenticator(listOf(AuthenticationOption(pin), AuthenticationOption(password)), authentication, clientContext).results()
        val rows = shown<TSSelectAuthenticatorFragment<*>>().view<RecyclerView>(R.id.ts_gen_rv)

        // registered ones are listed first
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // An unregistered entry cannot be picked, so nothing is delivered.
        assertTrue(choice.isEmpty())
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertSame(password, choice.single().selectedAuthenticator)
    }
}
