/*
 * Property delegate that hands out a stored PromiseFuture only once: a read returns it and clears
 * it, so the next read gives null until a new value is set.
 */
package com.ts.sdk.ui.base.utils

import com.ts.mobile.sdk.util.PromiseFuture
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal open class PromiseFutureDelegate<V, E> : ReadWriteProperty<Any, PromiseFuture<V, E>?> {

    private var promise: PromiseFuture<V, E>? = null

    override fun setValue(
        thisRef: Any,
        property: KProperty<*>,
        value: PromiseFuture<V, E>?
    ) {
        promise = value
    }

    override fun getValue(thisRef: Any, property: KProperty<*>): PromiseFuture<V, E>? {
        return promise?.let {
            promise = null
            it
        }
    }
}
