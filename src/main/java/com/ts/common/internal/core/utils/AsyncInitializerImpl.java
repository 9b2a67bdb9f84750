/*
 * Runs a one-shot asynchronous initialization of a list of targets, here only the injected
 * face-server authenticator initializer, and reports the result to listeners on the main thread.
 * wasInitialized(true) starts an InitializationTask when none is running. The task asks each
 * target to initialize, and a background wait of up to 8 seconds blocks on a latch that their
 * success or failure callbacks count down. When the task finishes, the outcome is computed from
 * mCriticals, then every queued listener is notified once and the queue is emptied.
 */
package com.ts.common.internal.core.utils;

import androidx.annotation.MainThread;

import com.ts.common.internal.core.external_authenticators.AsyncAuthenticatorInitializer;
import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.util.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

public class AsyncInitializerImpl implements AsyncInitializer {

    /**
     * Seconds that doInBackground waits for every target to report; when it expires, the pending
     * count is logged and the wait yields false.
     */
    private static final int INITIALIZATION_TARGETS_WAIT_TIMEOUT = 8;

    private static final String TAG = Log.getLogTag(AsyncInitializerImpl.class);

    /**
     * Set while a task runs, so that repeated wasInitialized(true) calls don't start a second
     * task.
     */
    private boolean mInProgress = false;

    private List<InitializationListener> mListeners = new ArrayList<>();

    private boolean mWasInitialized = false;

    /**
     * True only while onPostExecute walks mListeners; removing during that for-each would break
     * the iteration, so removeListener throws instead.
     */
    private boolean mIsIterating = false;

    private List<AsyncInitializationTarget> mInitializationTargets = new ArrayList<>(3);

    /**
     * Tracks targets whose failure should fail initialization; the callbacks only update classes
     * already present as keys, and the outcome is failure only when some entry holds false.
     */
    private Map<Class<?>, Boolean> mCriticals = new HashMap<>(1);

    @Inject
    public AsyncInitializerImpl(@Named(value = "FACE_SERVER") AsyncAuthenticatorInitializer asyncAuthenticatorInitializer) {
        mInitializationTargets.add(asyncAuthenticatorInitializer);
    }

    /**
     * After a successful run the listener is called at once and never stored; after a failed run
     * mWasInitialized stays false, so the listener waits for the next task.
     */
    @MainThread
    public void addListener(InitializationListener listener) {
        if (mWasInitialized) {
            listener.initialized();
        } else {
            mListeners.add(listener);
        }
    }

    @MainThread
    public void removeListener(InitializationListener listener) {
        if (mIsIterating) {
            throw new IllegalStateException("Can't remove while iterating! Don't call removeListener() from initialized() -> " + listener);
        }
        mListeners.remove(listener);
    }

    /**
     * Returns the current flag without waiting; a first call with startIfNeeded true starts the
     * task and still returns false, so callers learn the result through listeners.
     */
    @MainThread
    public boolean wasInitialized(boolean startIfNeeded) {
        if (!mWasInitialized && startIfNeeded && !mInProgress) {
            execute();
        }

        return mWasInitialized;
    }

    private void execute() {
        mInProgress = true;
        new InitializationTask().execute();
    }

    private class InitializationTask extends AsyncTask<Void, Boolean> {

        private CountDownLatch mLatch;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The latch count equals the number of targets, e.g. 1 for the single injected target,
            // so each target must call success or failure exactly once for await to return true.
            mLatch = new CountDownLatch(mInitializationTargets.size());
            for (AsyncInitializationTarget asyncInitializationTarget : mInitializationTargets) {
                Log.d(TAG, "invoking initialization for: " + asyncInitializationTarget.getClass().getSimpleName());
                asyncInitializationTarget.initialize(mInitializationListener);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                if (mLatch.await(INITIALIZATION_TARGETS_WAIT_TIMEOUT, TimeUnit.SECONDS)) {
                    Log.d(TAG, "All initialization targets completed");
                    return true;
                }

                Log.e(TAG, String.format(Locale.US, "initialization timed out (%d elements are pending)", mLatch.getCount()));
            } catch (InterruptedException e) {
                Log.e(TAG, "Initialization was interrupted!"); // going to fail below
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            mInProgress = false;
            // The outcome ignores the success argument, so a timeout alone doesn't fail
            // initialization unless a tracked entry in mCriticals is false.
            mWasInitialized = !mCriticals.containsValue(false);

            mIsIterating = true;
            for (InitializationListener listener : mListeners) {
                if (mWasInitialized) {
                    listener.initialized();
                } else {
                    // Failure is always reported with code 0.
                    listener.failedToInitialize(0);
                }
            }

            // Listeners are dropped after notification, so after a failure each must be added
            // again to hear about a later run.
            mListeners.clear();
            mIsIterating = false;
        }

        AsyncInitializationTarget.Listener mInitializationListener = new AsyncInitializationTarget.Listener() {

            @Override
            public synchronized void success(Class<? extends AsyncInitializationTarget> successfulClass) {
                Log.d(TAG, "initialization success: " + successfulClass.getSimpleName());
                if (mCriticals.containsKey(successfulClass)) {
                    mCriticals.put(successfulClass, true);
                }
                mLatch.countDown();
            }

            @Override
            public synchronized void failure(Class<? extends AsyncInitializationTarget> failedClass) {
                Log.e(TAG, String.format(Locale.US, "initialization failure: %s", failedClass.getSimpleName()));
                if (mCriticals.containsKey(failedClass)) {
                    mCriticals.put(failedClass, false);
                }
                mLatch.countDown();
            }
        };
    }
}
