// Stands in for the closed SDK's RedirectType: the kind of a policy redirect.
package com.ts.mobile.sdk;

public enum RedirectType {
    /**
     * The policy goes on with another policy of the server's.
     */
    Policy
}
