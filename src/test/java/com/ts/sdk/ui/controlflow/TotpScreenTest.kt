/*
 * Runs a TOTP authentication that first picks a device and then takes a code. The session promises
 * input and gets two targets. Continue stays disabled until a row is checked, and checking the
 * second row then pressing Continue answers with just the tablet. A second promise followed by
 * setTargetDevices shows a text field, and the typed code comes back as a code submission inside
 * the targeted input.
 */
package com.ts.sdk.ui.controlflow

import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.TargetBasedAuthenticatorInput
import com.ts.mobile.sdk.TargetDeviceDetails
import com.ts.mobile.sdk.TotpInputCodeSubmission
import com.ts.mobile.sdk.TotpTarget
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TextInputFragment
import com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve.TSMultiTargetsSelectionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.util.Calendar

class TotpScreenTest : UIHandlerScreenTest() {

    @Test
    fun sendsTheCheckedDeviceThenTheCodeFromIt() {
        val phone = TotpTarget("phone", TargetDeviceDetails("Pixel", true, Calendar.getInstance()))
        val tablet = TotpTarget("tablet", TargetDeviceDetails("Tab", false, Calendar.getInstance()))
        val session = handler.createTotpAuthSession("TOTP", "alice")
        session.startSession(description(AuthenticatorType.Totp), AuthenticatorSessionMode.Authentication, action, clientContext)
        // Opened before the targets arrive, so the selection screen has a promise to answer.
        val choice = session.promiseInput().results()
        session.setAvailableTargets(listOf(phone, tablet))

        val targets = shown<TSMultiTargetsSelectionFragment<*, *>>()
        val next = targets.view<Button>(R.id.ts_fragment_multi_targets_selection_btn_continue)
        assertFalse(next.isEnabled)
        // Row 1 is the tablet, the second target given; the row click checks it and Continue
        // submits.
        targets.view<RecyclerView>(R.id.ts_fragment_multi_targets_selection_rv_targets)
            .findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        next.performClick()
        // Only the checked device is sent, not both.
        assertEquals(listOf(tablet), (choice.single().response as TargetBasedAuthenticatorInput<*, *>).selectedTargets)

        // A new promise for the code step.
        val code = session.promiseInput().results()
        // Names the device the code comes from; the test expects the text field next.
        session.setTargetDevices(listOf(tablet))
        val input = shown<TextInputFragment<*>>()
        input.view<EditText>(R.id.ts_input_et).setText("123456")
        input.view<Button>(R.id.ts_input_btn_send).performClick()
        val submission = (code.single().response as TargetBasedAuthenticatorInput<*, *>).authenticatorInput
        // The six digits are passed through unchanged.
        assertEquals("123456", (submission as TotpInputCodeSubmission).code)
    }
}
