/*
 * Resolves string resources by name at runtime in the app's own package, optionally formatting
 * them with arguments.
 */
@file:JvmName("BaseFragmentKt")

package com.zalrivia.eac.frag

import android.content.Context

/// Looks up a string resource by its name.
fun Context.findString(key: String, args: List<String>?): String {
    // A null args list is passed on as no format arguments.
    return getString(
            resources.getIdentifier(key, "string", packageName), *args.orEmpty().toTypedArray()
        )
}

fun Context.findString(key: String): String {
    return getString(
            resources.getIdentifier(key, "string", packageName)
        )
}
