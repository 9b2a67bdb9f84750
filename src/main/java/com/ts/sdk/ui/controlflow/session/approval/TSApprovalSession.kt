/*
 * Runs the approvals session. startSession stores the services and starts the base session, and
 * setSessionApprovalsList records whether any approval is pending and hands the list to the view
 * model. onCreateView then either shows the UI or, with nothing pending, finishes the session
 * without UI. The pending flag is only meaningful in onCreateView if the list arrived first.
 */
package com.ts.sdk.ui.controlflow.session.approval

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.ApprovalManagementSessionServices
import com.ts.mobile.sdk.ManagedMobileApproval
import com.ts.mobile.sdk.MobileApprovalStatus
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.UIApprovalsSession
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSSession
import com.ts.sdk.ui.base.mvvm.TSSessionRouter
import com.ts.sdk.ui.uihandler.ApprovalViewModel
import com.ts.sdk.ui.uihandler.DefaultUIScreens

/**
 * An implementation of Default Approvals Session.
 *
 * @property services [ApprovalManagementSessionServices] instance of approval management service.
 * @param userId [String] userId for approval.
 */
class TSApprovalSession(
    val userId: String,
    fragmentClass: Class<out Fragment> = DefaultUIScreens.APPROVAL.defaultClass,
    viewModelClass: Class<out ApprovalViewModel> = TSApprovalViewModel::class.java
) : TSSession(fragmentClass, viewModelClass), UIApprovalsSession {
    /**
     * Stays false until setSessionApprovalsList runs, so an onCreateView call before any list
     * finishes the session.
     */
    private var hasPendingApprovals: Boolean = false
    lateinit var services: ApprovalManagementSessionServices
        private set

    override val viewModelListener: ViewModelInitializeListener<TSApprovalViewModel<*>> by lazy { ViewModelInitializeListener(this) }

    override fun startSession(approvalManagementSessionServices: ApprovalManagementSessionServices, actionContext: PolicyAction?, clientContext: MutableMap<String, Any>?) {
        // Must be assigned before onCreateView, which calls services.finishSession when nothing is
        // pending.
        this.services = approvalManagementSessionServices
        super.startSession(clientContext, actionContext)
    }

    override fun onCreateView(routerManager: TSSessionRouter) {
        if (hasPendingApprovals) super.onCreateView(routerManager) else {
            // Marks the session as showing no UI before finishing it through the services.
            shouldShowUI = false
            services.finishSession()
        }
    }

    override fun setSessionApprovalsList(approvals: MutableList<ManagedMobileApproval>) {
        hasPendingApprovals = hasPendingApprovalsForUser(approvals)
        // The whole list, including non-pending approvals, goes to the view model together with
        // userId; the flag above only decides whether the UI is shown.
        viewModelListener.runInViewModel { viewModel -> viewModel.setApprovals(approvals, userId) }
    }

    /**
     * Returns true at the first approval whose status is Pending, wherever it sits. For a
     * non-pending status followed by Pending, it returns on the second item. An empty list returns
     * false at once, and userId plays no part in the check.
     */
    private fun hasPendingApprovalsForUser(list: MutableList<ManagedMobileApproval>): Boolean {
        if (list.size < 1) return false
        list.forEach { managedApproval ->
            managedApproval.approval.let {
                if (it.status == MobileApprovalStatus.Pending) {
                    return true
                }
            }
        }
        return false
    }
}
