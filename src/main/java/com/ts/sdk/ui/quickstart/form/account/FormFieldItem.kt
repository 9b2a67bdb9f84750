/*
 * Form row model parsed by Gson, whose value holds a Boolean or a String.
 */
package com.ts.sdk.ui.quickstart.form.account

data class FormFieldItem(
    val id: String,
    val title: String,
    val type: FormType? = FormType.BUTTON,
    var value: Any? = null
) {
    /**
     * Any string other than "true" in any letter case gives false.
     */
    val toggleValue: Boolean get() = value as? Boolean ?: getStringValue()?.toBoolean() ?: false
    fun getStringValue(): String? = value as? String ?: value.toString().also { value = it }
}
