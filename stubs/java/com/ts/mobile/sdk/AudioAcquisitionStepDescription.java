// Stands in for the closed SDK's AudioAcquisitionStepDescription: a step of the voice authenticator.
package com.ts.mobile.sdk;

public class AudioAcquisitionStepDescription extends MultiInputStepDescription {
    private final String mPassphraseText;
    private final String mStepTag;

    /**
     * @param stepTag the outcome of the previous recording, named by a tag
     */
    public AudioAcquisitionStepDescription(String passphraseText, String stepTag) {
        mPassphraseText = passphraseText;
        mStepTag = stepTag;
    }

    /**
     * The words the user must say.
     */
    public String getPassphraseText() {
        return mPassphraseText;
    }

    public String getStepTag() {
        return mStepTag;
    }
}
