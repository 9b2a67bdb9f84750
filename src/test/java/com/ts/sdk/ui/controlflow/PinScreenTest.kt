/*
 * Checks registration on the PIN screen. type fills the input and advances the main looper 300 ms
 * so delayed handling of a full PIN runs. The first PIN brings up the repeat prompt, a different
 * second one shows the no-match error and sends nothing, and a matching pair then sends the PIN.
 */
package com.ts.sdk.ui.controlflow

import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.PinInput
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.authenticator.pincode.TSPincodeFragment
import com.ts.sdk.ui.views.PinInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

class PinScreenTest : UIHandlerScreenTest() {

    @Test
    fun registrationAsksTwiceAndRefusesTwoDifferentPins() {
        // The 4 matches the length of every PIN typed below.
        val session = handler.createPinAuthSession("PIN", "alice", 4)
        session.startSession(description(AuthenticatorType.Pincode), AuthenticatorSessionMode.Registration, action, clientContext)
        val input = session.promiseInput().results()
        val screen = shown<TSPincodeFragment<*>>()
        val pin = screen.view<PinInputView>(R.id.ts_pin_input)
        fun type(code: String) {
            pin.setInput(code)
            // Advancing the clock, not just idling, lets work delayed by up to 300 ms run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }

        type("1234")
        assertEquals(activity.getString(R.string.ts_authenticator_pin_intro_repeat), screen.intro)
        type("4321")
        assertEquals(activity.getString(R.string.ts_authenticator_pin_error_reg_no_match), screen.intro)
        assertTrue(input.isEmpty())

        // After the mismatch a fresh pair is needed, so the same PIN is typed twice.
        type("2468")
        type("2468")
        assertEquals("2468", (input.single().response as PinInput).pin)
    }
}
