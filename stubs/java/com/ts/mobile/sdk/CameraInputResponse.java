// Stands in for the closed SDK's CameraInputResponse: a picture of the user's face.
package com.ts.mobile.sdk;

public class CameraInputResponse implements InputResponseType {
    private final byte[] mJpeg;

    public CameraInputResponse(byte[] jpeg) {
        mJpeg = jpeg;
    }

    public byte[] getJpeg() {
        return mJpeg;
    }
}
