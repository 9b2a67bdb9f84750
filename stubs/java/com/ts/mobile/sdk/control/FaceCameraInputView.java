// Stands in for the closed SDK's FaceCameraInputView: takes a picture of the user's face with the front camera.
package com.ts.mobile.sdk.control;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.ts.mobile.sdk.CameraInputResponse;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * {@link #startSampling} shows the front camera and hands the challenges to the listener as hints.
 * Once acquisition is enabled, one picture is taken and handed over as a JPEG, and the camera is
 * let go.
 */
public class FaceCameraInputView extends BaseCameraInputView {
    private final PreviewView mPreviewView;
    private final Executor mMainExecutor;
    private List<String> mAcquisitionChallenges;
    private boolean mShowIndicators;
    private boolean mAcquisitionEnabled;
    private ProcessCameraProvider mCameraProvider;
    private Preview mPreview;
    private ImageCapture mImageCapture;
    private boolean mSampling;
    private boolean mCapturing;

    public FaceCameraInputView(Context context) {
        this(context, null);
    }

    public FaceCameraInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreviewView = new PreviewView(context);
        addView(mPreviewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMainExecutor = ContextCompat.getMainExecutor(context);
    }

    public List<String> getAcquisitionChallenges() {
        return mAcquisitionChallenges;
    }

    public void setAcquisitionChallenges(List<String> acquisitionChallenges) {
        mAcquisitionChallenges = acquisitionChallenges;
    }

    public boolean getShowIndicators() {
        return mShowIndicators;
    }

    /**
     * Shows or hides an oval that tells the user where to put the face.
     */
    public void setShowIndicators(boolean showIndicators) {
        mShowIndicators = showIndicators;
        if (showIndicators) {
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            oval.setStroke((int) (3 * getResources().getDisplayMetrics().density), Color.WHITE);
            setForeground(oval);
        } else {
            setForeground(null);
        }
    }

    public boolean getAcquisitionEnabled() {
        return mAcquisitionEnabled;
    }

    public void setAcquisitionEnabled(boolean acquisitionEnabled) {
        mAcquisitionEnabled = acquisitionEnabled;
        captureIfReady();
    }

    public void startSampling() {
        if (mSampling) {
            return;
        }
        final LifecycleOwner owner = findLifecycleOwner(getContext());
        if (owner == null) {
            reportError(new IllegalStateException("The camera view is not shown by an activity with a lifecycle"));
            return;
        }
        mSampling = true;
        final ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(getContext());
        providerFuture.addListener(() -> {
            if (!mSampling) {
                return;
            }
            try {
                mCameraProvider = providerFuture.get();
                mPreview = new Preview.Builder().build();
                mPreview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
                mImageCapture = new ImageCapture.Builder().build();
                mCameraProvider.bindToLifecycle(owner, CameraSelector.DEFAULT_FRONT_CAMERA, mPreview, mImageCapture);
            } catch (Exception e) {
                stopSampling();
                reportError(e);
                return;
            }
            if (mAcquisitionChallenges != null) {
                reportHints(mAcquisitionChallenges);
            }
            captureIfReady();
        }, mMainExecutor);
    }

    private void captureIfReady() {
        if (mImageCapture == null || !mAcquisitionEnabled || mCapturing) {
            return;
        }
        mCapturing = true;
        mImageCapture.takePicture(mMainExecutor, new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(ImageProxy image) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] jpeg = new byte[buffer.remaining()];
                buffer.get(jpeg);
                image.close();
                stopSampling();
                reportResponse(new CameraInputResponse(jpeg));
            }

            @Override
            public void onError(ImageCaptureException error) {
                stopSampling();
                reportError(error);
            }
        });
    }

    private void stopSampling() {
        if (mCameraProvider != null && mPreview != null && mImageCapture != null) {
            mCameraProvider.unbind(mPreview, mImageCapture);
        }
        mPreview = null;
        mImageCapture = null;
        mSampling = false;
        mCapturing = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSampling();
        super.onDetachedFromWindow();
    }

    private static LifecycleOwner findLifecycleOwner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof LifecycleOwner) {
                return (LifecycleOwner) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
