// Stands in for the closed SDK's UIAuthenticatorSessionMobileApprove: the mobile approve authenticator's screen.
package com.ts.mobile.sdk;

import java.util.List;

public interface UIAuthenticatorSessionMobileApprove
        extends UIAuthenticatorSessionTargetBased<MobileApproveInput, MobileApproveTarget> {

    /**
     * The approval request was sent to the targets; the code, if any, ties it to this screen.
     */
    void setCreatedApprovalInfo(List<MobileApproveTarget> targets, MobileApproveOtp otp);
}
