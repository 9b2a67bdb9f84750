/*
 * Converts between a form JSON payload and DynamicForm: isDynamicForm checks the type tag,
 * fromJson builds the form with button and group parsing handed to FormButtonData and
 * FormGroupData, and toJson writes the tag plus group data.
 */
package com.ts.mobile.plugins.form.settings.data

import android.util.Log
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import org.json.JSONObject
import timber.log.Timber

data class DynamicForm(
    val title: String,
    val content: String?,
    val buttons: Map<String, String>?,
    val actions: List<FormGroupData>
) {
    companion object {
        @JvmStatic
        fun isDynamicForm(payload: JSONObject): Boolean {
            // A missing type reads as empty, so it returns false; the comparison ignores case, so
            // "Dynamic_Form" matches.
            return payload.optString(KEY_TYPE, "").lowercase() == "dynamic_form"
        }

        fun fromJson(formId: String, payload: JSONObject): DynamicForm {
            try {
                // A missing title falls back to formId, and a missing subtitle leaves content
                // null.
                val title = payload.optString("title", formId)
                val content = payload.optString("subtitle", null)
                // Null, not an exception, when the buttons array is absent or malformed, because
                // FormButtonData catches its own errors.
                val buttons = FormButtonData.fromJsonList(payload)
                val actions = FormGroupData.fromJsonList(payload)

                return DynamicForm(
                    title = title,
                    content = content,
                    buttons = buttons,
                    actions = actions
                )
            } catch (e: Exception) {
                Timber.e("fromJson() failed: ${e.message}\njson: ${payload.toString()}\nstacktrace: ${Log.getStackTraceString(e)}")
                throw DefaultUIHandlerUnsupportedException(e.message!!)
            }
        }

        fun toJson(list: List<IForm>): JSONObject {
            return JSONObject().apply {
                put(KEY_TYPE, "dynamic_form")
                FormGroupData.toJson(
                    list = list,
                    json = this
                )
            }
        }

        fun toJson(form: DynamicForm): JSONObject {
            // Only the actions are written; title, content and buttons do not appear in the
            // output.
            return toJson(form.actions)
        }
    }
}
