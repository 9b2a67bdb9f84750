package com.ts.mobile.plugins.form.settings

import com.ts.mobile.plugins.form.settings.data.DynamicForm
import com.ts.mobile.plugins.form.settings.session.TSDynamicFormSession
import com.ts.mobile.sdk.UIFormSession
import org.json.JSONObject

/**
 * Entry of the dynamic-forms plugin, installed by [NAME]:
 * `TransmitSDK.getInstance().installPlugin("dynamic-forms", config)`.
 *
 * For each form that a policy shows, the SDK asks its installed plugins for a session before it
 * asks the UI handler. This plugin takes the payloads of type "dynamic_form".
 */
class DynamicFormPlugin {

    /**
     * @return A session showing the form, or null when the payload is no dynamic form.
     */
    fun createFormSession(formId: String, payload: JSONObject): UIFormSession? {
        return if (DynamicForm.isDynamicForm(payload)) TSDynamicFormSession(formId, payload) else null
    }

    companion object {
        const val NAME = "dynamic-forms"
    }
}
