package com.ts.mobile.plugins.form.settings.data

import org.json.JSONObject

/**
 * An error to show on the form.
 *
 * @property name The message.
 * @property faultId The id of the item the error belongs to, or null for the whole form.
 */
class DynamicFormError(
    var name: String,
    val faultId: String? = null
) {
    companion object {
        /**
         * Reads an error payload `{"id": <item id>, "name": <message>}`; both keys may be absent.
         */
        fun fromJson(json: JSONObject?): DynamicFormError? {
            return json?.let {
                DynamicFormError(it.optString(KEY_NAME, ""), it.optString(KEY_ID).ifEmpty { null })
            }
        }
    }
}
