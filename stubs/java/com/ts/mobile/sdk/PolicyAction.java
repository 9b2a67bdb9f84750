// Stands in for the closed SDK's PolicyAction: the step of a policy that a UI request belongs to.
package com.ts.mobile.sdk;

import java.util.List;

public class PolicyAction {
    private final UIContext mUiContext;
    private final List<ActionEscapeOption> mEscapeOptions;
    private final String mActionType;

    public PolicyAction(UIContext uiContext, List<ActionEscapeOption> escapeOptions) {
        this(uiContext, escapeOptions, null);
    }

    public PolicyAction(UIContext uiContext, List<ActionEscapeOption> escapeOptions, String actionType) {
        mUiContext = uiContext;
        mEscapeOptions = escapeOptions;
        mActionType = actionType;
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

    /**
     * The type of the step, e.g. "authentication", "totp_provision" or "totp_generation", or null.
     */
    public String getActionType() {
        return mActionType;
    }
}
