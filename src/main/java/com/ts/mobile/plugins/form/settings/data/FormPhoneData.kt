/*
 * Holds a phone entry as country code and number plus a user-edit flag, and builds JSON from it
 * only when both parts are non-empty.
 */
package com.ts.mobile.plugins.form.settings.data

import org.json.JSONException
import org.json.JSONObject

data class FormPhoneData(
    var countryCode: String,
    var number: String,
    var changedByTheUser: Boolean
) {
    @Throws(JSONException::class)
    fun getConvertToJson(): JSONObject? {
        return if (countryCode.isNotEmpty() && number.isNotEmpty()) {
            JSONObject().apply {
                put("country_code", countryCode)
                put("number", number)
            }
        } else {
            // An empty country code or number yields null, not a partial object.
            null
        }
    }
}
