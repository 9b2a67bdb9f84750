/*
 * Holds the JSON key names that the form data classes share when reading and writing payloads.
 * JvmName exposes them to Java as static members of DynamicFormKt.
 */
@file:JvmName("DynamicFormKt")

package com.ts.mobile.plugins.form.settings.data

private const val KEY_TYPE_DYNAMIC = "dynamic_form"
/**
 * DynamicForm reads and writes the form's type tag under this key.
 */
const val KEY_TYPE = "type"
const val KEY_NAME = "name"
const val KEY_VALUE = "value"
const val KEY_HINT = "hint"
const val KEY_MANDATORY = "mandatory"
const val KEY_MASKED = "masked"
const val KEY_REGEX = "regex"
const val KEY_PHONE_COUNTRY_CODE = "country_code"
const val KEY_PHONE_NUMBER = "number"
const val KEY_BUTTONS = "buttons"
const val KEY_ACTIONS = "actions"
const val KEY_ID = "id"
const val KEY_CONTINUE = "continue"
const val KEY_CANCEL = "cancel"
const val KEY_OPTIONS = "options"
private const val GENERIC_ERROR = "ts_error_generic"
