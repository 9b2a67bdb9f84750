// Stands in for the closed SDK's TargetBasedAuthenticatorInput: input or target choice for an authenticator with targets.
package com.ts.mobile.sdk;

import java.util.Collections;
import java.util.List;

/**
 * Holds either the authenticator's own input or the targets (devices, channels) the user chose.
 */
public class TargetBasedAuthenticatorInput<I extends InputResponseType, T extends AuthenticatorTarget>
        implements InputResponseType {
    private final I mAuthenticatorInput;
    private final List<T> mSelectedTargets;

    private TargetBasedAuthenticatorInput(I authenticatorInput, List<T> selectedTargets) {
        mAuthenticatorInput = authenticatorInput;
        mSelectedTargets = selectedTargets;
    }

    public static <I extends InputResponseType, T extends AuthenticatorTarget>
    TargetBasedAuthenticatorInput<I, T> createAuthenticatorInput(I input) {
        return new TargetBasedAuthenticatorInput<>(input, null);
    }

    public static <I extends InputResponseType, T extends AuthenticatorTarget>
    TargetBasedAuthenticatorInput<I, T> createTargetSelectionRequest(T target) {
        return new TargetBasedAuthenticatorInput<>(null, Collections.singletonList(target));
    }

    public static <I extends InputResponseType, T extends AuthenticatorTarget>
    TargetBasedAuthenticatorInput<I, T> createTargetsSelectionRequest(List<T> targets) {
        return new TargetBasedAuthenticatorInput<>(null, targets);
    }

    /**
     * The input, or null when this is a choice of targets.
     */
    public I getAuthenticatorInput() {
        return mAuthenticatorInput;
    }

    /**
     * The chosen targets, or null when this is an input.
     */
    public List<T> getSelectedTargets() {
        return mSelectedTargets;
    }
}
