package com.ts.mobile.plugins.form.settings

import com.ts.mobile.plugins.form.settings.data.DynamicFormError

/**
 * An error placed on the form.
 *
 * @property groupIndex The position of the group in the form's list.
 * @property itemIndex The position of the item within the group, or null to show the error in the
 * intro line.
 */
data class TSDDynamicFormErrorItem(
    val error: DynamicFormError,
    val groupIndex: Int,
    val itemIndex: Int? = null
)
