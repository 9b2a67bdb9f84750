// Stands in for the closed SDK's PromotionControlRequest: the user's answer to an authenticator promotion.
package com.ts.mobile.sdk;

public enum PromotionControlRequest {
    Continue,
    Skip,
    Abort
}
