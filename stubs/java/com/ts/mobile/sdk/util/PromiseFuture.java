// Stands in for the closed SDK's PromiseFuture: an ObservableFuture settled by whoever holds it.
package com.ts.mobile.sdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link ObservableFuture} that is settled by a call to {@link #complete} or {@link #reject}.
 * Only the first of those calls counts. Listeners are told on the thread that settles the future,
 * or at once on the adding thread when it is already settled.
 */
public class PromiseFuture<V, E> implements ObservableFuture<V, E> {
    private final List<Listener<V, E>> mListeners = new ArrayList<>();
    private boolean mSettled;
    private boolean mRejected;
    private V mResult;
    private E mError;

    public PromiseFuture() {
    }

    public void complete(V result) {
        settle(false, result, null);
    }

    public void reject(E error) {
        settle(true, null, error);
    }

    @Override
    public void addListener(Listener<V, E> listener) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            if (!mSettled) {
                mListeners.add(listener);
                return;
            }
        }
        notify(listener);
    }

    private void settle(boolean rejected, V result, E error) {
        List<Listener<V, E>> listeners;
        synchronized (this) {
            if (mSettled) {
                return;
            }
            mSettled = true;
            mRejected = rejected;
            mResult = result;
            mError = error;
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (Listener<V, E> listener : listeners) {
            notify(listener);
        }
    }

    private void notify(Listener<V, E> listener) {
        if (mRejected) {
            listener.onReject(mError);
        } else {
            listener.onComplete(mResult);
        }
    }
}
