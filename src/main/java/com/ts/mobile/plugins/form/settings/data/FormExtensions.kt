/*
 * Checks text against the receiver regex: the result is null when the regex is null or matches the
 * whole string, and otherwise comes from createDynamicFormError, which by default gives the
 * localized invalid message with the id.
 */
package com.ts.mobile.plugins.form.settings.data

import com.ts.mobile.plugins.form.settings.R
import com.ts.sdk.ui.base.mvvm.app
import java.util.regex.Pattern

fun String?.matcher(
    str: String,
    id: String,
    name: String,
    createDynamicFormError: (id: String, name: String) -> DynamicFormError = { id, name ->
        val message = app.getString(R.string.ts_plugin_dynamic_form_error_invalid, name)
        DynamicFormError(message, id)
    }
): DynamicFormError? {
    return if (this != null) {
        try {
            if (!Pattern.matches(this, str)
            ) {
                //is not valid for the regex
                createDynamicFormError(id, name)
            } else null

        } catch (e: Exception) {
            // An invalid pattern also counts as a mismatch.
            createDynamicFormError(id, name)
        }
    } else null
}
