package com.ts.sdk.ui.uihandler

import android.content.Context
import android.view.View

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.base.mvvm.TSJourneyAction
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.mvvm.app

import timber.log.Timber

/**
 * Return a string/value, by identifier, and (if exists) replaced by [uiContext].
 *
 * @param context for resolving the resource entry name
 * @param uiContext specific
 * @param stringId resource whose entry name is the key to retrieve
 *
 * @return either a value from [uiContext] or the key prefixed with "android_"
 */
private fun findAndParseString(context: Context, uiContext: UIContext?, stringId: Int, vararg varargs: String): String = context.run {
    // The key is the resource entry name, not the resource text: a string resource declared as
    // "login_title" gives the key "login_title". An id with no resource makes Android throw
    // Resources.NotFoundException here.
    val key = resources.getResourceEntryName(stringId)

    // A null uiContext skips the lookup and always ends in the "android_" fallback below.
    uiContext?.run {
        // Try with uiContext
        val uiContextValue: String? =
            if (varargs.isEmpty())
                // With no arguments the key is looked up as is; otherwise the arguments are passed
                // in order, as a list, for formatting.
                getString(key)
            else
                formatString(key, varargs.toList())

        // A null result means the key was not found, so control falls through to the fallback.
        if (uiContextValue != null)
            // run is inline, so this return exits findAndParseString itself, not just the lambda.
            return uiContextValue
    }

    // Fallback is the key prefixed with "android_", so "login_title" becomes
    // "android_login_title". Any arguments are dropped, and every miss is logged at Timber's wtf
    // level.
    return "android_$key"
        .also { Timber.wtf("findAndParseString/Int >>> '${resources.getResourceEntryName(stringId)}'/'$it'") }
}

/**
 * Return a string/value, by identifier, and (if exists) replaced by [uiContext].
 *
 * @param context of the caller
 * @param uiContext specific
 * @param key to retrieve
 *
 * @return either a value from [uiContext] or the key prefixed with "android_"
 */
private fun findAndParseString(context: Context, uiContext: UIContext?, key: String, vararg varargs: String): String = context.run {
    // Try with uiContext
    uiContext?.run {
        // Same lookup as the resource-id version, but the key is used exactly as given, with no
        // resource lookup that could throw.
        val uiContextValue: String? =
            if (varargs.isEmpty())
                getString(key)
            else
                formatString(key, varargs.toList())

        if (uiContextValue != null)
            return uiContextValue
    }

    // The fallback matches the resource-id version: "android_" plus the key, with arguments
    // dropped.
    return "android_$key"
        .also { Timber.wtf("findAndParseString/String >>> '$key'/'$it'") }
}

/**
 * For a [DefaultUIFragment], if available, replace usual strings with parameters provided.
 *
 * The string is looked up by the entry name of resource [stringId]
 */
fun DefaultUIFragment<out BaseViewModel>.formatString(
    @StringRes stringId: Int,
    vararg args: String
): String =
    findAndParseString((this as Fragment).requireContext(), viewModel.uiContext, stringId, *args)

/**
 * For a [TSViewModel], if available, replace usual strings with parameters provided.
 *
 * The string is looked up by the entry name of resource [stringId]
 */
fun TSViewModel<*>.formatString(
    @StringRes stringId: Int,
    vararg args: String
): String =
    findAndParseString(app, uiContext, stringId, *args)

/**
 * For a [TSJourneyAction], if available, replace usual strings with parameters provided.
 *
 * The string is looked up by the entry name of resource [stringId]
 */
fun TSJourneyAction.formatString(
    @StringRes stringId: Int,
    vararg args: String
): String =
    findAndParseString(app, uiContext, stringId, *args)

/**
 * For a [Context], if available, replace usual strings with parameters provided.
 *
 * The string is looked up by the entry name of resource [stringId]
 */
fun Context.formatString(
    uiContext: UIContext?,
    @StringRes stringId: Int,
    vararg args: String
): String =
    findAndParseString(this, uiContext, stringId, *args)

/**
 * For a [View], if available, replace usual strings with parameters provided.
 *
 * The string is looked up by the entry name of resource [stringId]
 */
fun View.formatString(
    uiContext: UIContext?,
    @StringRes stringId: Int,
    vararg args: String
): String =
    findAndParseString(context, uiContext, stringId, *args)

/**
 * For a [DefaultUIFragment], if available, replace usual strings with parameters provided.
 *
 * The string is looked up by [key]
 */
fun DefaultUIFragment<out BaseViewModel>.formatString(
    key: String,
    vararg args: String
): String =
    findAndParseString((this as Fragment).requireContext(), viewModel.uiContext, key, *args)

/**
 * For a [TSViewModel], if available, replace usual strings with parameters provided.
 *
 * The string is looked up by [key]
 */
fun TSViewModel<*>.formatString(
    key: String,
    vararg args: String
): String =
    findAndParseString(app, uiContext, key, *args)

/**
 * For a [TSJourneyAction], if available, replace usual strings with parameters provided.
 *
 * The string is looked up by [key]
 */
fun TSJourneyAction.formatString(
    key: String,
    vararg args: String
): String =
    findAndParseString(app, uiContext, key, *args)

/**
 * For a [Context], if available, replace usual strings with parameters provided.
 *
 * The string is looked up by [key]
 */
fun Context.formatString(
    uiContext: UIContext?,
    key: String,
    vararg args: String
): String =
    findAndParseString(this, uiContext, key, *args)

/**
 * For a [View], if available, replace usual strings with parameters provided.
 *
 * The string is looked up by [key]
 */
fun View.formatString(
    uiContext: UIContext?,
    key: String,
    vararg args: String
): String =
    findAndParseString(context, uiContext, key, *args)
