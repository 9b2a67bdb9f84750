// Stands in for the closed SDK's AudioInputResponse: a recording of the user's voice.
package com.ts.mobile.sdk;

public class AudioInputResponse implements InputResponseType {
    private final byte[] mPcm;
    private final int mSampleRate;

    /**
     * @param pcm 16-bit little-endian mono samples
     */
    public AudioInputResponse(byte[] pcm, int sampleRate) {
        mPcm = pcm;
        mSampleRate = sampleRate;
    }

    public byte[] getPcm() {
        return mPcm;
    }

    public int getSampleRate() {
        return mSampleRate;
    }
}
