// Stands in for the closed SDK's UIApprovalsSession: the screen that lists the user's pending approvals.
package com.ts.mobile.sdk;

import java.util.List;
import java.util.Map;

public interface UIApprovalsSession {

    void startSession(ApprovalManagementSessionServices services, PolicyAction actionContext,
                      Map<String, Object> clientContext);

    /**
     * The list may be changed by the session.
     */
    void setSessionApprovalsList(List<ManagedMobileApproval> approvals);

    void endSession();
}
