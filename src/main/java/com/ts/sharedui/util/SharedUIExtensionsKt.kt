/*
 * Context extensions open one private preferences file named by KEY_PREF_NAME; a result extension
 * checks its token for a session.
 */
package com.ts.sharedui.util

import android.content.Context
import android.content.SharedPreferences
import com.ts.mobile.sdk.AuthenticationResult

fun Context.getTransmitPreferences(): SharedPreferences =
    this.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)

/**
 * A new editor per call; nothing persists until apply or commit.
 */
fun Context.getTransmitPreferencesEditor(): SharedPreferences.Editor =
    getTransmitPreferences().edit()

const val KEY_PREF_NAME = "transmit_settings"

// True when the result carries a non-blank session token.
fun AuthenticationResult.hasJourneyCreatedSession(): Boolean = token.trim().isNotEmpty()
