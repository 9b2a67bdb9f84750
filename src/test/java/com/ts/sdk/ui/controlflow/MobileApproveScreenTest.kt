/*
 * Walks a mobile-approve authentication session from choosing target devices to the polling step.
 * The session first promises input and then receives its targets. The target screen must not allow
 * Continue before a choice, and Send-all answers the first promise with every device. A second
 * promise is opened before the approval info arrives, and the test expects the code screen to show
 * the OTP and that promise to resolve with a polling request.
 */
package com.ts.sdk.ui.controlflow

import android.widget.Button
import android.widget.TextView
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.MobileApproveInputRequestPolling
import com.ts.mobile.sdk.MobileApproveOtp
import com.ts.mobile.sdk.MobileApproveTarget
import com.ts.mobile.sdk.OtpFormatNumeric
import com.ts.mobile.sdk.TargetBasedAuthenticatorInput
import com.ts.mobile.sdk.TargetDeviceDetails
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSShowCodeFragment
import com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve.TSMultiTargetsSelectionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class MobileApproveScreenTest : UIHandlerScreenTest() {

    @Test
    fun sendsToAllDevicesThenShowsTheCodeAndPollsForTheApproval() {
        // The devices mix flag values and one has a null date, so the list must render all three
        // without failing.
        val devices = listOf(
            MobileApproveTarget("phone", TargetDeviceDetails("Pixel", true, Calendar.getInstance())),
            MobileApproveTarget("tablet", TargetDeviceDetails("Tab", false, Calendar.getInstance())),
            // a device that was never used has no last-access date
            MobileApproveTarget("laptop", TargetDeviceDetails("Book", false, null))
        )
        val session = handler.createMobileApproveAuthSession("Approve", "alice", "Approve on your device")
        session.startSession(description(AuthenticatorType.MobileApprove), AuthenticatorSessionMode.Authentication, action, clientContext)
        // The promise is opened before setAvailableTargets, so the target screen has a pending
        // request to answer.
        val choice = session.promiseInput().results()
        session.setAvailableTargets(devices)

        val targets = shown<TSMultiTargetsSelectionFragment<*, *>>()
        // Nothing is checked yet, so Continue stays disabled.
        assertFalse(targets.view<Button>(R.id.ts_fragment_multi_targets_selection_btn_continue).isEnabled)
        targets.view<Button>(R.id.ts_fragment_multi_targets_selection_btn_send_all).performClick()
        // Send-all answers with the whole list in its original order, which list equality checks.
        assertEquals(devices, (choice.single().response as TargetBasedAuthenticatorInput<*, *>).selectedTargets)

        // A fresh promise for the next step; the first one is already resolved.
        val poll = session.promiseInput().results()
        session.setCreatedApprovalInfo(devices, MobileApproveOtp("482913", OtpFormatNumeric(6)))
        val code = shown<TSShowCodeFragment<*>>()
        assertEquals("482913", code.view<TextView>(R.id.ts_show_polling_code_tv_message).text.toString())
        val request = (poll.single().response as TargetBasedAuthenticatorInput<*, *>).authenticatorInput
        // The test expects the code screen to answer on its own with a polling request, with no
        // user action.
        assertTrue(request is MobileApproveInputRequestPolling)
    }
}
