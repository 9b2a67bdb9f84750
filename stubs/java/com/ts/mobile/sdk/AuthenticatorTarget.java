// Stands in for the closed SDK's AuthenticatorTarget: where an authenticator sends its challenge.
package com.ts.mobile.sdk;

public interface AuthenticatorTarget {

    /**
     * The text that names the target to the user.
     */
    String getDescription();
}
