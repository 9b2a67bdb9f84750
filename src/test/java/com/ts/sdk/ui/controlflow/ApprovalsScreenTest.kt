/*
 * Shows one pending approval through the handler's approvals session. It checks that approving
 * calls the services once, even on a double click, and that the session finishes after the
 * approval's promise completes. The services fake records each approve call and hands back the
 * same pending promise, which the test completes itself.
 */
package com.ts.sdk.ui.controlflow

import android.location.Location
import android.widget.Button
import android.widget.TextView
import com.ts.mobile.sdk.ApprovalManagementSessionServices
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationResult
import com.ts.mobile.sdk.ManagedMobileApproval
import com.ts.mobile.sdk.MobileApproval
import com.ts.mobile.sdk.MobileApprovalStatus
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.approval.TSApprovalDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class ApprovalsScreenTest : UIHandlerScreenTest() {

    private val approved = mutableListOf<ManagedMobileApproval>()
    private val approval = PromiseFuture<AuthenticationResult, AuthenticationError>()
    /**
     * Counts the finishSession calls.
     */
    private var finished = 0

    private val services = object : ApprovalManagementSessionServices {
        override fun getUiContext() = this@ApprovalsScreenTest.uiContext
        override fun finishSession() {
            finished++
        }

        override fun requestRefreshApprovals() {}
        // Each call records the approval and returns the same shared promise, so that promise
        // stays pending until the test completes it.
        override fun approve(approval: ManagedMobileApproval, clientContext: Map<String, Any>?) =
            this@ApprovalsScreenTest.approval.also { approved += approval }

        override fun deny(approval: ManagedMobileApproval) = PromiseFuture<Boolean, AuthenticationError>()
    }

    @Test
    fun approvesThePendingRequestOnceAndFinishes() {
        // The expiry lies one minute after the test starts.
        val inAMinute = Calendar.getInstance().apply { add(Calendar.MINUTE, 1) }
        val pending = ManagedMobileApproval(
            MobileApproval("a1", "Sign in to Mail", "Mail", "From a new browser", MobileApprovalStatus.Pending,
                Calendar.getInstance(), inAMinute, Location("none"), null)
        )
        val session = handler.createApprovalsSession("alice")
        session.setSessionApprovalsList(mutableListOf(pending))
        session.startSession(services, action, clientContext)
        val screen = shown<TSApprovalDetailsFragment<*>>()
        assertEquals("Sign in to Mail", screen.view<TextView>(R.id.ts_approval_header_title).text.toString())

        val approve = screen.view<Button>(R.id.ts_approval_btn_approve)
        approve.performClick()
        // The second click comes while the first approval is still pending, and the assertion
        // expects it to send nothing.
        approve.performClick()
        assertEquals(listOf(pending), approved)

        approval.complete(AuthenticationResult("token"))
        // Lets the completion's posted work run before the finish count is read.
        idle()
        assertEquals(1, finished)
    }
}
