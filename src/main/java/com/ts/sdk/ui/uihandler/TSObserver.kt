package com.ts.sdk.ui.uihandler

import androidx.lifecycle.Observer

import com.ts.mobile.sdk.util.ObservableFuture

/**
 * Observes a [TSLiveData]: each value it takes is handed to [onComplete] or, for a rejection, to
 * [onReject]. The client context the live data was given is readable as [clientContext].
 *
 * Covariant, so an observer of non-null results can observe a `TSLiveData<V?, E>`.
 */
abstract class TSObserver<out V, out E> :
    Observer<TSPair<@UnsafeVariance V, @UnsafeVariance E>>,
    ObservableFuture.Listener<@UnsafeVariance V, @UnsafeVariance E> {

    private var liveData: TSLiveData<*, *>? = null

    /**
     * What the live data already held when this observer started: the outcome of an earlier
     * journey, which is not handed on again (a new screen would otherwise react to it).
     */
    private var earlier: TSPair<*, *>? = null

    /**
     * The client context of the observed [TSLiveData]; null before observing or when it has none.
     */
    @Suppress("UNCHECKED_CAST")
    val clientContext: MutableMap<String, Any>?
        get() = liveData?.clientContext as MutableMap<String, Any>?

    fun setLiveData(liveData: TSLiveData<*, *>) {
        this.liveData = liveData
        earlier = TSPair(liveData.completed, liveData.rejected).takeIf { it.complete != null || it.reject != null }
    }

    /**
     * A pair that holds an error is a rejection; any other pair is a completion.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(pair: TSPair<@UnsafeVariance V, @UnsafeVariance E>?) {
        if (pair == null) return
        val earlier = earlier
        this.earlier = null
        if (earlier != null && earlier.complete === pair.complete && earlier.reject === pair.reject) return
        val error = pair.reject
        if (error != null) onReject(error) else onComplete(pair.complete as V)
    }
}
