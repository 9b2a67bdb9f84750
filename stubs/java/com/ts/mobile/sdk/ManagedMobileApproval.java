// Stands in for the closed SDK's ManagedMobileApproval: an approval in the approvals session.
package com.ts.mobile.sdk;

public class ManagedMobileApproval {
    private final MobileApproval mApproval;

    public ManagedMobileApproval(MobileApproval approval) {
        mApproval = approval;
    }

    public MobileApproval getApproval() {
        return mApproval;
    }
}
