// Stands in for the closed SDK's AudioInputController: records the user's voice from the microphone.
package com.ts.mobile.sdk.control;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.ts.mobile.sdk.AudioInputResponse;

import java.io.ByteArrayOutputStream;

/**
 * Records 16 kHz mono PCM from {@link #startSampling} to {@link #endSampling} and hands the
 * recording to the listener. The listener is told on the main thread.
 */
public class AudioInputController {
    private static final int SAMPLE_RATE = 16000;

    public interface Listener {
        void onStartedSampling();

        void onResponseCollected(AudioInputResponse response);

        void onResponseCollectionError(Throwable error);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    private AudioRecord mRecord;
    private Thread mReader;
    private ByteArrayOutputStream mPcm;
    private volatile boolean mSampling;

    /**
     * @param context used to check the microphone permission; may be null
     */
    public AudioInputController(Context context) {
        mContext = context;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void startSampling() {
        if (mSampling) {
            return;
        }
        if (mContext != null && ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            reportError(new SecurityException("Recording needs the microphone permission"));
            return;
        }
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        try {
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("The microphone can't be opened");
            }
            mRecord.startRecording();
        } catch (RuntimeException e) {
            releaseRecord();
            reportError(e);
            return;
        }
        mPcm = new ByteArrayOutputStream();
        mSampling = true;
        final AudioRecord record = mRecord;
        final ByteArrayOutputStream pcm = mPcm;
        mReader = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            while (mSampling) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    mSampling = false;
                    mMainHandler.post(() -> reportError(new IllegalStateException("Reading the microphone failed: " + read)));
                    return;
                }
                pcm.write(buffer, 0, read);
            }
        }, "AudioInputController");
        mReader.start();
        if (mListener != null) {
            mListener.onStartedSampling();
        }
    }

    /**
     * Stops the recording and hands it to the listener; does nothing when not recording.
     */
    public void endSampling() {
        if (mReader == null) {
            return;
        }
        boolean completed = mSampling;
        mSampling = false;
        try {
            mReader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mReader = null;
        releaseRecord();
        if (completed && mListener != null) {
            mListener.onResponseCollected(new AudioInputResponse(mPcm.toByteArray(), SAMPLE_RATE));
        }
    }

    private void releaseRecord() {
        if (mRecord != null) {
            if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mRecord.stop();
            }
            mRecord.release();
            mRecord = null;
        }
    }

    private void reportError(Throwable error) {
        if (mListener != null) {
            mListener.onResponseCollectionError(error);
        }
    }
}
