// Stands in for the closed SDK's ActionEscapeOption: a way out of a policy step.
package com.ts.mobile.sdk;

public class ActionEscapeOption {
    private final String mDisplayName;
    private final ActionEscapeOptionPresentation mPresentation;

    public ActionEscapeOption(String displayName, ActionEscapeOptionPresentation presentation) {
        mDisplayName = displayName;
        mPresentation = presentation;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public ActionEscapeOptionPresentation getPresentation() {
        return mPresentation;
    }
}
