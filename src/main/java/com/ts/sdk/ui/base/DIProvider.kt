/*
 * Holds one shared registry, the injector, that maps a string key to an object; class-based calls
 * use the class's canonical name as the key. requestOrCreateInstance looks up first. If nothing is
 * found, it builds the object through its public no-argument constructor and stores it, so later
 * requests get the same object.
 */
package com.ts.sdk.ui.base

import timber.log.Timber

class DIProvider private constructor() {

    private val instancesMap = HashMap<String, Any?>()

    fun <T : Any> addInstance(clazz: Class<T>): T {
        return clazz.getConstructor().newInstance().also {
            // canonicalName is null for anonymous and local classes, so the !! throws for them.
            addInstance(clazz.canonicalName!!, it)
        }
    }

    fun <T : Any> addInstance(obj: T) {
        // Keyed by the runtime class, so a subclass instance is not found under its supertype's
        // name.
        addInstance(obj.javaClass, obj)
    }

    fun <T : Any> addInstance(clazz: Class<T>, obj: T) {
        addInstance(clazz.canonicalName!!, obj)
    }

    fun <T : Any> addInstance(tag: String, obj: T) {
        try {
            instancesMap[tag] = obj
        } catch (ex: Exception) {
            Timber.d("Failed to create class of type %s. reason: %s", android.R.attr.name, ex.message)
        }
    }

    fun <T : Any> requestOrCreateInstance(clazz: Class<T>): T {
        return requestInstance(clazz.canonicalName!!) ?: addInstance(clazz)
    }

    fun <T> requestInstance(clazz: Class<T>): T? {
        return requestInstance(clazz.canonicalName!!)
    }

    fun <T> requestInstance(tag: String): T? {
        return instancesMap[tag] as T?
    }

    fun <T> remove(clazz: Class<T>) {
        instancesMap.remove(clazz.canonicalName!!)
    }

    fun remove(tag: String) {
        instancesMap.remove(tag)
    }

    companion object {
        val injector = DIProvider()
    }
}
