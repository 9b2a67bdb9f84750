// Stands in for the closed SDK's BaseCameraInputView: a camera view that collects an input for an authenticator.
package com.ts.mobile.sdk.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ts.mobile.sdk.CameraInputResponse;

import java.util.List;

/**
 * Tells its listener, on the main thread, of the hints to show and of the response or the error
 * that ends a collection.
 */
public abstract class BaseCameraInputView extends FrameLayout {

    public interface Listener {
        void onResponseCollected(CameraInputResponse response);

        void onHintsChanged(List<String> hints);

        void onResponseCollectionError(Throwable error);
    }

    private Listener mListener;

    public BaseCameraInputView(Context context) {
        super(context);
    }

    public BaseCameraInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    protected void reportResponse(CameraInputResponse response) {
        if (mListener != null) {
            mListener.onResponseCollected(response);
        }
    }

    protected void reportHints(List<String> hints) {
        if (mListener != null) {
            mListener.onHintsChanged(hints);
        }
    }

    protected void reportError(Throwable error) {
        if (mListener != null) {
            mListener.onResponseCollectionError(error);
        }
    }
}
