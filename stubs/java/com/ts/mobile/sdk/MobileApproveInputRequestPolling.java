// Stands in for the closed SDK's MobileApproveInputRequestPolling: a request to check whether the approval came.
package com.ts.mobile.sdk;

public class MobileApproveInputRequestPolling implements MobileApproveInput {

    private MobileApproveInputRequestPolling() {
    }

    public static MobileApproveInputRequestPolling createRequestPollingInput() {
        return new MobileApproveInputRequestPolling();
    }
}
