// Stands in for the closed SDK's PolicyAction: the step of a policy that a UI request belongs to.
package com.ts.mobile.sdk;

import java.util.List;

public class PolicyAction {
    private final UIContext mUiContext;
    private final List<ActionEscapeOption> mEscapeOptions;

    public PolicyAction(UIContext uiContext, List<ActionEscapeOption> escapeOptions) {
        mUiContext = uiContext;
        mEscapeOptions = escapeOptions;
    }

    /**
     * The texts and styles of the step, or null.
     */
    public UIContext getUiContext() {
        return mUiContext;
    }

    /**
     * The ways out of the step that the policy offers, or null.
     */
    public List<ActionEscapeOption> getEscapeOptions() {
        return mEscapeOptions;
    }
}
