// Stands in for the closed SDK's RedirectResponseType: how the app answers a policy redirect.
package com.ts.mobile.sdk;

public enum RedirectResponseType {
    RedirectToPolicy
}
