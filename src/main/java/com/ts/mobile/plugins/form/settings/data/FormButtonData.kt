/*
 * Reads a form payload's buttons array into a map from button id to display name. It returns null
 * instead of throwing when the array or any field is missing.
 */
package com.ts.mobile.plugins.form.settings.data

import android.util.Log
import org.json.JSONObject
import timber.log.Timber

data class FormButtonData(
    val id: String,
    val name: String
) {
    companion object {
        fun fromJsonList(json: JSONObject): Map<String, String>? {
            try {
                val buttons = mutableMapOf<String, String>()
                json.getJSONArray(KEY_BUTTONS).let { buttonsJson ->
                    for (index in 0 until buttonsJson.length()) {
                        val button = buttonsJson.getJSONObject(index)
                        val buttonId = button.getString(KEY_ID)
                        val buttonName = button.getString(KEY_NAME)
                        // A duplicate id keeps the last entry: ok→OK followed by ok→Yes gives
                        // {ok=Yes}.
                        buttons[buttonId] = buttonName
                    }
                }
                return buttons
            } catch (e: Exception) {
                Timber.e("fromJsonList() failed: ${e.message}\njson: ${json.toString()}\nstacktrace: ${Log.getStackTraceString(e)}")
                // Buttons already collected are dropped. An empty array returns an empty map, not
                // null.
                return null
            }
        }
    }
}
