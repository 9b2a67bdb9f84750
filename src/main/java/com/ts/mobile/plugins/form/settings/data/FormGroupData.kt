package com.ts.mobile.plugins.form.settings.data

import android.app.Application
import org.json.JSONObject

/**
 * A titled group of fields. The form's top level holds only groups.
 */
class FormGroupData(
    override val id: String,
    override val name: String,
    override val type: FormType,
    val actions: List<IForm>
) : IForm {

    /**
     * Checks the fields in order and returns the first error.
     */
    fun isValid(app: Application): DynamicFormError? {
        actions.forEach { item ->
            if (item is FormData && item.type.hasValue) {
                item.isValid(app)?.let { return it }
            }
        }
        return null
    }

    companion object {
        fun fromJsonList(json: JSONObject): List<FormGroupData> {
            val groups = json.getJSONArray(KEY_ACTIONS)
            return (0 until groups.length()).map { fromJson(groups.getJSONObject(it)) }
        }

        fun fromJson(json: JSONObject): FormGroupData {
            val common = IForm.fromJson(json)
            return FormGroupData(
                common.id,
                common.name,
                common.type,
                FormData.fromJsonList(json.getJSONArray(KEY_ACTIONS))
            )
        }

        /**
         * Puts the value of every field, groups included, into [json] under the field's id.
         */
        fun toJson(list: List<IForm>, json: JSONObject) {
            list.forEach { item ->
                when (item) {
                    is FormGroupData -> toJson(item.actions, json)
                    is FormData -> FormData.toJson(item, json)
                }
            }
        }
    }
}
