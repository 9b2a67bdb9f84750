package com.ts.sharedui.util

import android.content.Context
import android.content.SharedPreferences
import com.ts.mobile.sdk.AuthenticationResult

val Context.transmitPreferences: SharedPreferences
    get() = this.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)

/**
 * Each access returns a new editor, so keep one reference and call apply() or commit() on it.
 */
val Context.transmitPreferencesEditor: SharedPreferences.Editor
    get() = transmitPreferences.edit()

const val KEY_PREF_NAME = "transmit_settings"

// True when the result carries a non-blank session token.
fun AuthenticationResult.hasJourneyCreatedSession(): Boolean = token.trim().isNotEmpty()
