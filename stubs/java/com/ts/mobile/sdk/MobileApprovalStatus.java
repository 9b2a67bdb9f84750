// Stands in for the closed SDK's MobileApprovalStatus: the state of a mobile approval.
package com.ts.mobile.sdk;

public enum MobileApprovalStatus {
    Pending,
    Approved,
    Denied,
    Expired
}
