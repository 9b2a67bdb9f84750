// Stands in for the closed SDK's DefaultUIHandler: the SDK's own UI, used until the app sets one.
package com.ts.mobile.sdk.util.defaults;

import com.ts.mobile.sdk.UIHandler;

public final class DefaultUIHandler {

    private DefaultUIHandler() {
    }

    public static UIHandler getInstance() {
        throw new UnsupportedOperationException("The SDK's own default UI handler is not implemented yet");
    }
}
