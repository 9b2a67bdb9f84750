// Stands in for the closed SDK's CameraAcquisitionStepDescription: a step of the face authenticator.
package com.ts.mobile.sdk;

import java.util.List;

public class CameraAcquisitionStepDescription extends MultiInputStepDescription {
    private final List<String> mAcquisitionChallenges;

    /**
     * @param acquisitionChallenges what the user is asked to do in front of the camera, as hints
     */
    public CameraAcquisitionStepDescription(List<String> acquisitionChallenges) {
        mAcquisitionChallenges = acquisitionChallenges;
    }

    public List<String> getAcquisitionChallenges() {
        return mAcquisitionChallenges;
    }
}
