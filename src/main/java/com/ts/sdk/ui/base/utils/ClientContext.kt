package com.ts.sdk.ui.base.utils

import com.ts.sdk.ui.base.mvvm.TSJourneyAction

private const val VIEW_METHOD = "ts_view_adding_method"
private const val VIEW_PUSH = "ts_view_push"

/**
 * Does nothing when clientContext is null, because modify then stores nothing.
 */
fun TSJourneyAction.pushNextView() {
    clientContext.modify(VIEW_METHOD, VIEW_PUSH)
}

/**
 * Replace is the default: removing the flag makes shouldPushViewNextView return false.
 */
fun TSJourneyAction.replaceNextView() {
    clientContext.containsAndRemove(VIEW_METHOD)
}

fun TSJourneyAction.shouldPushViewNextView(): Boolean {
    return (clientContext != null) && clientContext!!.contains(VIEW_METHOD, VIEW_PUSH)
}

/**
 * Updates the client context with the passed flag.
 * @param key [ClientContextFlags]
 * @param value if not passed it would be defaulted to true
 * @return [Boolean] states result of update operation.
 */
@JvmOverloads
fun MutableMap<String, Any>?.modify(@ClientContextFlags key: String, value: Any = true): Boolean {
    // On a null map nothing is stored and the result is false.
    if (this != null) {
        this[key] = value
        return true
    }
    return false
}

fun Map<String, Any>?.contains(
    @ClientContextFlags key: String,
    value: Any
): Boolean {
    if (this == null) {
        return false
    }
    // Compares with equals. A missing key reads as null, which never equals the non-null value, so
    // the result is false.
    return this[key] == value
}

fun Map<String, Any>?.contains(@ClientContextFlags key: String): Boolean {
    if (this != null) {
        // A key counts as present only if it maps to a non-null value.
        return this[key] != null
    }
    return false
}

/**
 * Removes the flag described by [key] from client context.
 * @param key [ClientContextFlags]
 * @return [Boolean] whether a value was removed.
 */
fun MutableMap<String, Any>?.containsAndRemove(@ClientContextFlags key: String): Boolean {
    if (this != null) {
        // True only if the key had a value that was removed.
        return this.remove(key) != null
    }
    return false
}
