package com.ts.mobile.plugins.form.settings.data

import java.util.Locale
import org.json.JSONObject

/**
 * An item of a dynamic form: a group or one of its fields.
 */
interface IForm {
    val id: String
    val name: String
    val type: FormType

    companion object {
        /**
         * Reads what every item has. The id and a known type are required; the name may be absent.
         */
        fun fromJson(json: JSONObject): IForm = object : IForm {
            override val id: String = json.getString(KEY_ID)
            override val name: String = json.optString(KEY_NAME, "")
            override val type: FormType = FormType.valueOf(json.getString(KEY_TYPE).uppercase(Locale.ROOT))
        }
    }
}
