/*
 * Follows a registration-promotion session from its introduction to picking an authenticator.
 * Continue on the introduction answers the first promise with a continue request. The session is
 * then given two candidate authenticators, and the list is expected to show only the one usable on
 * the test device. Clicking that row resolves the second promise with the same description object.
 */
package com.ts.sdk.ui.controlflow

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.PromotionControlRequest
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.promotion.TSPromotionFragment
import com.ts.sdk.ui.controlflow.session.promotion.introduction.TSPromotionIntroductionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class PromotionScreenTest : UIHandlerScreenTest() {

    @Test
    fun continuesToTheSupportedAuthenticatorsAndRegistersThePickedOne() {
        // The action is passed both when the session is created and when it starts.
        val session = handler.createRegistrationPromotionSession("alice", action)
        session.startSession(clientContext, action)
        // results collects the answer to the introduction prompt, which stays empty until a button
        // is clicked.
        val intro = session.promptIntroduction("Faster sign-in", "Add a PIN", "Continue", "Later").results()
        shown<TSPromotionIntroductionFragment<*>>().view<Button>(R.id.ts_session_promotion_btn_continue).performClick()
        assertEquals(PromotionControlRequest.Continue, intro.single().controlRequest)

        // Built by hand with every flag false and no optional values.
        val face = AuthenticatorDescription("face", AuthenticatorType.Face, false, false, null, false, false, null)
        val pin = description(AuthenticatorType.Pincode, registered = false)
        val choice = session.setPromotedAuthenticators(listOf(face, pin)).results()
        val rows = shown<TSPromotionFragment<*>>().view<RecyclerView>(R.id.ts_session_promotion_rv)

        // the face authenticator is not supported on this device, so only the PIN is offered
        assertEquals(1, rows.adapter!!.itemCount)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // assertSame: the selection must be the very description passed in.
        assertSame(pin, choice.single().selectedAuthenticator)
    }
}
