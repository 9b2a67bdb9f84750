/*
 * Runs an OTP authentication through channel choice, code entry and back navigation.
 * setGeneratedOtp with no format puts the channel list up, and clicking a row answers the first
 * promise with that target. setGeneratedOtp with a format and the chosen target then shows the
 * code screen. Typing six digits is expected to submit after a short delay, and back from the code
 * screen returns to the channel list.
 */
package com.ts.sdk.ui.controlflow

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.OtpChannel
import com.ts.mobile.sdk.OtpFormatNumeric
import com.ts.mobile.sdk.OtpInputOtpSubmission
import com.ts.mobile.sdk.OtpTarget
import com.ts.mobile.sdk.TargetBasedAuthenticatorInput
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSTargetsSelectionFragment
import com.ts.sdk.ui.controlflow.session.authenticator.otp.TSOtpFragment
import com.ts.sdk.ui.views.OtpInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class OtpScreenTest : UIHandlerScreenTest() {

    @Test
    fun sendsTheChosenTargetThenTheTypedCode() {
        // Targets are compared by identity later, so these same objects must be passed in and
        // checked.
        val sms = OtpTarget("+1 555 0100", OtpChannel.Sms, null)
        val email = OtpTarget("a@example.invalid", OtpChannel.Email, null)
        val session = handler.createOtpAuthSession("OTP", "alice", mutableListOf(sms, email), null)
        session.startSession(description(AuthenticatorType.Otp), AuthenticatorSessionMode.Authentication, action, clientContext)
        val targetChoice = session.promiseInput().results()
        // Null format and target is how the test asks for the channel list rather than the code
        // screen.
        session.setGeneratedOtp(null, null)

        val targets = shown<TSTargetsSelectionFragment<*, *>>().view<RecyclerView>(R.id.ts_generic_list_targets)
        // Row 0 is the SMS target, the first in the list handed to the session.
        targets.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertSame(sms, (targetChoice.single().response as TargetBasedAuthenticatorInput<*, *>).selectedTargets.single())

        val code = session.promiseInput().results()
        session.setGeneratedOtp(OtpFormatNumeric(6), sms)
        val screen = shown<TSOtpFragment<*>>()
        // Six digits fill the numeric format of length six, which the test expects to submit
        // without a button.
        screen.view<OtpInputView>(R.id.ts_otp_code_input).setInput("246810")
        // Advances the main looper's clock by 300 ms so work posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val submission = (code.single().response as TargetBasedAuthenticatorInput<*, *>).authenticatorInput
        assertEquals("246810", (submission as OtpInputOtpSubmission).otp)

        // back from the code goes to the channels again instead of cancelling
        screen.onBackPressed(TSView.BackClickType.Toolbar)
        shown<TSTargetsSelectionFragment<*, *>>()
    }
}
