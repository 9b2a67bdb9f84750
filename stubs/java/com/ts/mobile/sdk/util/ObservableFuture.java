// Stands in for the closed SDK's ObservableFuture: a result that arrives later, or an error.
package com.ts.mobile.sdk.util;

/**
 * A value of type V that is delivered later, or an error of type E instead.
 */
public interface ObservableFuture<V, E> {

    /**
     * Adds a listener. It is told of the outcome once, also when the outcome came before it was
     * added.
     */
    void addListener(Listener<V, E> listener);

    interface Listener<V, E> {
        void onComplete(V result);

        void onReject(E error);
    }
}
