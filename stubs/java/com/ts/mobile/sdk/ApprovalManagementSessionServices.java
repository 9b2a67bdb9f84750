// Stands in for the closed SDK's ApprovalManagementSessionServices: what the approvals screen may ask of the SDK.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.util.PromiseFuture;

import java.util.Map;

public interface ApprovalManagementSessionServices {

    UIContext getUiContext();

    void finishSession();

    /**
     * Asks the SDK to hand the session a fresh list of approvals.
     */
    void requestRefreshApprovals();

    PromiseFuture<AuthenticationResult, AuthenticationError> approve(ManagedMobileApproval approval,
                                                                     Map<String, Object> clientContext);

    PromiseFuture<Boolean, AuthenticationError> deny(ManagedMobileApproval approval);
}
