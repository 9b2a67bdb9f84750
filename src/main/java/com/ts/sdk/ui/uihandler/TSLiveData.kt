package com.ts.sdk.ui.uihandler

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ts.mobile.sdk.util.ObservableFuture

/**
 * A [LiveData] that can be used to observe a [ObservableFuture].
 * This observer views the [ObservableFuture.Listener.onComplete] value as an
 * instance of the class [TSPair], forming the first element of it.
 * If there is an [ObservableFuture.Listener.onReject] instead, this value is set as an
 * instance of the same [TSPair] and forms the second element of it.
 *
 * One must register listeners on instances of this class through [observe] or
 * [observeForever] with either an instance of [TSObserver] or
 * [ObservableFuture.Listener].
 * Registering listeners through an instance of [Observer] is prohibited.
 *
 * The value of a [TSLiveData] is not supposed to be directly accessed - access it through
 * [completed] and [rejected].
 *
 * All of the above points make this class roughly equivalent to a [ObservableFuture].
 *
 * @property completed The completed value of the observed [ObservableFuture]. Null
 * if the [ObservableFuture] has rejected.
 * @property rejected The rejected value of the observed [ObservableFuture]. Null if
 * the [ObservableFuture] has completed.
 * @property clientContext Optional client defined context for the observation
 */
open class TSLiveData<V, E> : LiveData<TSPair<V, E>>(), ObservableFuture.Listener<V?, E> {
    var clientContext: Map<String, Any>? = null
        private set

    /**
     * Reads through super.getValue() because this class's own getValue() always throws. A null
     * here does not imply rejection: onComplete(null) leaves both completed and rejected null.
     */
    val completed: V?
        get() = super.getValue()?.complete

    val rejected: E?
        get() = super.getValue()?.reject

    /**
     * Returns this so it can be chained. Each call replaces the previous context, and null clears
     * it.
     */
    fun withClientContext(clientContext: Map<String, Any>?): TSLiveData<V, E> {
        this.clientContext = clientContext
        return this
    }

    @Keep
    override fun onComplete(v: V?) {
        // Goes through super.setValue() because the override below always throws.
        // LiveData.setValue must be called on the main thread, so the future's callbacks must
        // arrive there.
        super.setValue(TSPair(v, null))
    }

    @Keep
    override fun onReject(e: E) {
        super.setValue(TSPair(null, e))
    }

    @Keep
    fun observe(lifecycleOwner: LifecycleOwner, tsObserver: TSObserver<V?, E>) {
        // The observer is bound before registering because LiveData may deliver an existing value
        // to it straight away during registration.
        tsObserver.setLiveData(this)
        super.observe(lifecycleOwner, tsObserver)
    }

    @Keep
    fun observeForever(tsObserver: TSObserver<V?, E>) {
        tsObserver.setLiveData(this)
        super.observeForever(tsObserver)
    }

    @Keep
    fun observe(lifecycleOwner: LifecycleOwner, listener: ObservableFuture.Listener<V?, E>) {
        // Wraps the listener so that completion and rejection are forwarded to it
        observe(lifecycleOwner, object : TSObserver<V?, E>() {
            override fun onComplete(v: V?) {
                listener.onComplete(v)
            }

            override fun onReject(e: E) {
                listener.onReject(e)
            }
        })
    }

    @Keep
    fun observeForever(listener: ObservableFuture.Listener<V?, E>) {
        // Wraps the listener so that completion and rejection are forwarded to it
        observeForever(object : TSObserver<V?, E>() {
            override fun onComplete(v: V?) {
                listener.onComplete(v)
            }

            override fun onReject(e: E) {
                listener.onReject(e)
            }
        })
    }

    /**
     * Plain Observers are refused. The TSObserver overloads call super directly, so they bypass
     * this check.
     */
    override fun observeForever(observer: Observer<in TSPair<V, E>>) {
        throw DefaultUIHandlerUnsupportedException(
            "Use 'observeForever' with " + TSObserver::class.java + " or " + ObservableFuture.Listener::class.java
        )
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in TSPair<V, E>>) {
        throw DefaultUIHandlerUnsupportedException(
            "Use 'observe' with " + TSObserver::class.java
                + " or " + ObservableFuture.Listener::class.java
        )
    }

    override fun setValue(value: TSPair<V, E>?) {
        throw DefaultUIHandlerUnsupportedException(
            "'setValue' not supported with " + TSLiveData::class.java + ". "
                + "The Transmit SDK sets a value internally."
        )
    }

    override fun getValue(): TSPair<V, E>? {
        throw DefaultUIHandlerUnsupportedException(
            ("'getValue' not supported with " + TSLiveData::class.java + ". "
                + "Use '${TSLiveData<*, *>::completed}' or '${TSLiveData<*, *>::rejected}' variables")
        )
    }
}
