/*
 * Runs a batch of collectors at once so they all fill one shared Information, then hands that
 * object to a callback. doInBackground starts one CollectorRunner per collector on
 * sWorkerExecutor, and every runner shares a CountDownLatch sized to the batch; it then waits a
 * bounded time for the latch to reach zero. Each runner counts the latch down when its collector
 * finishes, either right after update or later through the collector's callback. onPostExecute
 * then reports the Information.
 */
package com.ts.common.internal.core.collection.impl;

import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;
import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.util.AsyncTask;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CollectorExecutor extends AsyncTask<Collector, Boolean> {
    /**
     * Maximum amount of time to allow collectors to finish working
     */
    private static final int LATCH_TIMEOUT = 5;
    private static final String TAG = Log.getLogTag(CollectorExecutor.class);

    private CollectorExecutorCallback mCallback;
    private Information mInfo;
    private Map<String, Object> mAdditionalParams;

    public CollectorExecutor(CollectorExecutorCallback callback, Information info, Map<String, Object> additionalParams) {
        mInfo = info;
        mAdditionalParams = additionalParams;
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Collector... collectors) {
        Log.d(TAG, "Starting task with " + collectors.length + " collectors");

        // One count per collector; an empty batch starts at zero, so the wait returns at once.
        final CountDownLatch countDownLatch = new CountDownLatch(collectors.length);

        for (Collector collector : collectors) {
            Log.d(TAG, "Executing collector " + collector.toString());
            sWorkerExecutor.execute(new CollectorRunner(countDownLatch, collector, mInfo, mAdditionalParams));
        }

        try {
            // Wait for all collectors to finish
            countDownLatch.await(LATCH_TIMEOUT, TimeUnit.SECONDS);

            Log.d(TAG, "All collectors completed");
            return true;
        } catch (InterruptedException e) {
            Log.e(TAG, "Thread was interrupted!");
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean collectSuccess) {
        // The callback gets the shared Information whatever collectSuccess holds.
        mCallback.collectionComplete(mInfo);
    }

    private static class CollectorRunner implements Runnable {
        private static final String TAG = Log.getLogTag(CollectorRunner.class);

        private CountDownLatch mLatch;
        private Collector mCollector;
        private Information mInfo;
        private Map<String, Object> mAdditionalParams;

        public CollectorRunner(CountDownLatch latch, Collector collector, Information info, Map<String, Object> additionalParams) {
            mLatch = latch;
            mCollector = collector;
            mInfo = info;
            mAdditionalParams = additionalParams;
        }

        @Override
        public void run() {
            // Decides who counts the latch down: the finally block below, or the updateDone
            // callback.
            boolean callbackPending = false;
            try {
                if (!mCollector.update(mInfo, new Collector.CollectorCallback() {
                    @Override
                    public void updateDone(Collector collector) {
                        finished();
                    }
                }, mAdditionalParams)) {
                    // Completion is reported through the callback
                    callbackPending = true;
                }
            } catch (Throwable t) {
                Log.e(TAG, "Failed to execute collector " + mCollector.getID(), t);
            } finally {
                // Runs when update returned true or threw, so a failing collector still releases
                // its count and does not hold the wait until the timeout.
                if (!callbackPending) {
                    finished();
                }
            }
        }

        private void finished() {
            mLatch.countDown();
            Log.d(TAG, "Collector " + mCollector + " complete, " + mLatch.getCount() + " remain.");
        }
    }

    public interface CollectorExecutorCallback {
        void collectionComplete(Information info);
    }
}
