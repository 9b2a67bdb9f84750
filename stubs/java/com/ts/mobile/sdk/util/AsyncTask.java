// Stands in for the closed SDK's AsyncTask: work on a background thread, result on the main thread.
package com.ts.mobile.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link #doInBackground} on a worker thread and hands its result to
 * {@link #onPostExecute} on the main thread. {@link #onPreExecute} runs on the thread that calls
 * {@link #execute}.
 */
public abstract class AsyncTask<Params, Result> {
    /**
     * The shared worker threads. Tasks may run further work here while they wait for it, so the
     * pool grows as needed.
     */
    protected static final Executor sWorkerExecutor = newWorkerExecutor();

    private static ExecutorService newWorkerExecutor() {
        return Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "AsyncTask worker");
            thread.setDaemon(true);
            return thread;
        });
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        onPreExecute();
        sWorkerExecutor.execute(() -> {
            final Result result = doInBackground(params);
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }
}
