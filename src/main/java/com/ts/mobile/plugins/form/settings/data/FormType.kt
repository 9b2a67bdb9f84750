package com.ts.mobile.plugins.form.settings.data

import android.text.InputType

/**
 * Item types of a dynamic form, named in the payload's "type" in lower case (for example
 * "multi_list" for [MULTI_LIST]).
 *
 * @property hasValue Whether the item is validated and its value sent back.
 * @property inputType The input type of the item's text field.
 */
enum class FormType(val hasValue: Boolean, val inputType: Int) {
    GROUP(true, InputType.TYPE_NULL),
    TEXT(true, InputType.TYPE_CLASS_TEXT),
    NUMERIC(true, InputType.TYPE_CLASS_NUMBER),
    DECIMAL(true, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL),
    EMAIL(true, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
    PHONE(true, InputType.TYPE_CLASS_PHONE),
    SWITCH(true, InputType.TYPE_NULL),
    LIST(true, InputType.TYPE_NULL),
    MULTI_LIST(true, InputType.TYPE_NULL),
    TABLE(true, InputType.TYPE_NULL),
    READ_ONLY(false, InputType.TYPE_NULL)
}
