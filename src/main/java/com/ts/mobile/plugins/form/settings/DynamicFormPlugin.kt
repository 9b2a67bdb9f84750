package com.ts.mobile.plugins.form.settings

import com.ts.mobile.plugins.form.settings.data.DynamicForm
import com.ts.mobile.plugins.form.settings.session.TSDynamicFormSession
import com.ts.mobile.sdk.UIFormSession
import com.ts.mobile.tarsusplugin.TarsusPlugin
import org.json.JSONObject

/**
 * Entry of the dynamic-forms plugin, installed by [NAME]:
 * `TransmitSDK.getInstance().installPlugin("dynamic-forms", config)`. It is registered as a
 * [TarsusPlugin] service (META-INF/services), so the SDK finds it by its name.
 *
 * For each form that a policy shows, the SDK asks its installed plugins for a session before it
 * asks the UI handler. This plugin takes the payloads of type "dynamic_form".
 */
class DynamicFormPlugin : TarsusPlugin {

    override fun getName(): String = NAME

    /**
     * @return A session showing the form, or null when the payload is no dynamic form.
     */
    override fun createFormSession(formId: String, payload: JSONObject): UIFormSession? {
        return if (DynamicForm.isDynamicForm(payload)) TSDynamicFormSession(formId, payload) else null
    }

    companion object {
        const val NAME = "dynamic-forms"
    }
}
