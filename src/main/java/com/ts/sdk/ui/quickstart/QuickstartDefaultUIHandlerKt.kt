/*
 * Defines the payload key and value that mark an account form, plus the check.
 */
@file:JvmName("QuickstartDefaultUIHandlerKt")

package com.ts.sdk.ui.quickstart

import org.json.JSONObject

const val KEY_TYPE = "type"

const val KEY_TYPE_FORM = "xm.qs.MenuList"

fun isAccountForm(payload: JSONObject): Boolean {
    // A missing type key falls back to the empty default and so never matches.
    return payload.optString(KEY_TYPE, "") == KEY_TYPE_FORM
}
