// Stands in for the closed SDK's RedirectInput: the app's answer to a policy redirect.
package com.ts.mobile.sdk;

public class RedirectInput {
    private final RedirectResponseType mRedirectResponse;

    private RedirectInput(RedirectResponseType redirectResponse) {
        mRedirectResponse = redirectResponse;
    }

    public static RedirectInput create(RedirectResponseType redirectResponse) {
        return new RedirectInput(redirectResponse);
    }

    public RedirectResponseType getRedirectResponse() {
        return mRedirectResponse;
    }
}
