/*
 * Models one dynamic form field read from JSON, checks its current value and writes it back to
 * JSON. fromJson reads the shared fields through IForm.fromJson and then builds a value for each
 * type: a FormPhoneData for phones, ordered row maps for tables, strings for lists and a boolean
 * for switches. isValid sends mandatory fields through presence checks and optional ones through
 * blank-to-null clearing, and both paths end in parseType. The mutable value is shared by
 * validation, listValue and toJson, and parseType can replace it with a parsed Int or Double, so
 * validating before toJson changes what gets written.
 */
package com.ts.mobile.plugins.form.settings.data

import android.app.Application
import android.util.Log
import android.util.Patterns
import com.ts.mobile.plugins.form.settings.R
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * As fromJson builds it, options holds strings for LIST and MULTI_LIST, child FormData for TABLE,
 * and null for other types.
 */
class FormData(
    override val id: String,
    override val name: String,
    override val type: FormType,
    var value: Any?,
    val mandatory: Boolean,
    val masked: Boolean?,
    val hint: String?,
    val options: List<Any>?,
    val regex: String? = null
) : IForm {
    /**
     * The cast is unchecked because of type erasure, so any List passes, including the FormData
     * options of a TABLE field.
     */
    val stringOptions: List<String>?
        get() = options as? List<String>

    val formOptions: List<FormData>?
        get() = options as? List<FormData>

    /**
     * A null value is replaced by an empty ArrayList that is stored back, so items added to the
     * returned list end up in value itself; a non-list value makes the cast throw.
     */
    val listValue: MutableList<Map<String, Any?>>
        get() {
            if (value == null)
                value = ArrayList<Map<String, Any?>>()
            return value as MutableList<Map<String, Any?>>
        }

    /**
     * Only this field's own id matches; child options are not searched.
     */
    fun findAction(key: String): FormData? {
        return if (key == id) {
            this
        } else {
            null
        }
    }

    /**
     * Returns null when the value passes, otherwise an error carrying a localized message and this
     * field's id.
     */
    fun isValid(app: Application): DynamicFormError? {
        return if (mandatory) {
            hasValue(app)
        } else {
            validValue(app)
        }
    }

    /**
     * A null value, a blank string or an empty collection all give the mandatory error before any
     * format check runs.
     */
    private fun hasValue(app: Application): DynamicFormError? {
        return if (value != null) {
            value!!.let {
                if (it is String && it.trim().isEmpty()) {
                    //mandatory
                    val message = app.getString(R.string.ts_plugin_dynamic_form_error_mandatory, name)
                    DynamicFormError(message, id)
                } else if (it is Collection<*> && it.isEmpty()) {
                    //mandatory
                    val message = app.getString(R.string.ts_plugin_dynamic_form_error_mandatory, name)
                    DynamicFormError(message, id)
                } else {
                    try {
                        // Pattern.matches must match the whole toString of the value, so "[0-9]+"
                        // rejects "12a"; a null regex makes the comparison false and skips the
                        // check, and a bad pattern throws into the catch below.
                        if (regex?.let { rgx ->
                                !Pattern.matches(rgx, it.toString())
                            } == true) {
                            val message = app.getString(R.string.ts_plugin_dynamic_form_error_invalid, name)
                            return DynamicFormError(message, id)
                        }
                    } catch (e: Exception) {
                        val message = app.getString(R.string.ts_plugin_dynamic_form_error_general, name)
                        return DynamicFormError(message, id)
                    }
                    parseType(app, it)
                }
            }
        } else {
            //mandatory
            val message = app.getString(R.string.ts_plugin_dynamic_form_error_mandatory, name)
            DynamicFormError(message, id)
        }
    }

    private fun validValue(app: Application): DynamicFormError? {
        return if (value != null) {
            value!!.let {
                // A blank optional value is cleared to null, so it passes, and toJson later
                // removes its key instead of writing spaces.
                if ((it is String && it.trim().isEmpty())) {
                    //accept do not have value
                    value = null
                    null
                } else {
                    parseType(app, it)
                }
            }
        } else {
            null
        }
    }

    /**
     * For NUMERIC and DECIMAL, a successful parse overwrites value, so the text "42" becomes Int
     * 42 and is serialized as a number; the regex is still matched against the original text.
     */
    private fun parseType(app: Application, it: Any): DynamicFormError? {
        val strValue = it.toString()
        return when (type) {
            FormType.EMAIL -> {
                if (!Patterns.EMAIL_ADDRESS.matcher(it.toString()).matches()) {
                    //is not valid email
                    val message = app.getString(R.string.ts_plugin_dynamic_form_error_not_email, value)
                    DynamicFormError(message, id)
                } else null
            }
            FormType.NUMERIC -> {
                // Fractions and out-of-range input such as "3.5" or "99999999999" give null here
                // and so the invalid error.
                val asInt = strValue.toIntOrNull()
                if (asInt != null) {
                    value = asInt
                    regex.matcher(strValue, id, name)
                } else {
                    val message = app.getString(R.string.ts_plugin_dynamic_form_error_invalid, name)
                    DynamicFormError(message, id)
                }

            }
            FormType.DECIMAL -> {
                val asDouble = strValue.toDoubleOrNull()
                if (asDouble != null && asDouble.isFinite()) {
                    value = asDouble
                    regex.matcher(strValue, id, name)
                } else {
                    val message = app.getString(R.string.ts_plugin_dynamic_form_error_invalid, name)
                    DynamicFormError(message, id)
                }
            }
            FormType.TEXT -> regex.matcher(strValue, id, name)
            FormType.PHONE -> {
                // A value that is not FormPhoneData leaves phone null, and the field then passes.
                val phone = it as? FormPhoneData
                phone?.let {
                    val countryCodeIsEmpty = it.countryCode.isEmpty()
                    val numberIsEmpty = it.number.isEmpty()

                    if (countryCodeIsEmpty || numberIsEmpty) {
                        // A half-filled phone is an error once the user edited it or typed a
                        // number; for example, number "5551234" with an empty country code reports
                        // "5551234". An untouched phone with only a country code falls through to
                        // the mandatory check.
                        if (it.changedByTheUser || !numberIsEmpty) {
                            //is not valid phone
                            val message = app.getString(
                                R.string.ts_plugin_dynamic_form_error_not_phone,
                                it.countryCode + it.number
                            )
                            DynamicFormError(message, id)
                        } else if (mandatory) {
                            //mandatory
                            val message = app.getString(R.string.ts_plugin_dynamic_form_error_mandatory, name)
                            DynamicFormError(message, id)
                        } else null
                    } else {
                        null
                    }
                }
            }
            else -> null
        }
    }

    companion object {

        /**
         * A null masked or hint means the key was absent from the JSON.
         */
        private const val DEFAULT_IS_MANDATORY = false
        private val DEFAULT_IS_MASKED = null
        private val DEFAULT_HINT = null
        private val DEFAULT_REGEX = null

        /**
         * Each row becomes a LinkedHashMap in field order and keeps only keys present in the row;
         * fields [a, b] with row {"b":2,"c":3} give {b=2}. An explicit JSON null is kept as
         * JSONObject.NULL, because opt returns that and not null.
         */
        fun JSONArray.convertToTable(fields: List<FormData>): List<Map<String, Any?>>? {
            return (0 until length()).map {
                val jsonObject = getJSONObject(it)
                fields.mapNotNull { field ->
                    val value = jsonObject.opt(field.id)
                    if (value != null) {
                        Pair(field.id, value)
                    } else null
                }.toMap(LinkedHashMap<String, Any?>())
            }
        }

        /**
         * An empty array gives null, not an empty list, and every element is turned into text, so
         * 1 becomes "1".
         */
        val JSONArray.convertToArray: List<String>?
            get() {
                return if (length() > 0) {
                    (0 until length()).map {
                        val value = get(it).toString()
                        value
                    }
                } else null
            }

        /**
         * The first element alone decides the shape: if it is a String, all elements are put as
         * they are; otherwise each one is cast to a Map and its values are converted through
         * parseValue. An empty list gives null.
         */
        val List<*>.convertToJson: Any?
            get() {
                return if (isNotEmpty()) {
                    val data = JSONArray()
                    if (this.first() is String) {
                        this.forEach {
                            data.put(it)
                        }
                    } else {
                        this.forEach {
                            val obj = JSONObject()
                            (it as Map<String, Any>).forEach { item ->
                                obj.put(item.key, item.value.parseValue())
                            }
                            data.put(obj)
                        }
                    }
                    data
                } else null
            }

        /**
         * One bad element throws from fromJson and aborts the whole list.
         */
        fun fromJsonList(json: JSONArray): List<FormData> {
            return (0 until json.length()).map {
                val jsonObject = json.getJSONObject(it)
                fromJson(jsonObject)
            }
        }

        fun fromJson(json: JSONObject): FormData {
            try {
                val common = IForm.fromJson(json)
                val mandatory = json.optBoolean("mandatory", DEFAULT_IS_MANDATORY)
                // When the key is present but not boolean-like, optBoolean falls back to false.
                val isMasked = if (json.has("masked")) json.optBoolean("masked", false) else DEFAULT_IS_MASKED
                val hint = json.optString("hint", DEFAULT_HINT)

                return when (common.type) {
                    FormType.PHONE -> {
                        // A missing value object or missing keys give empty strings;
                        // changedByTheUser starts false, so an untouched empty phone fails only
                        // when mandatory.
                        var jsonObj = json.optJSONObject("value")
                        val countryCode: String = jsonObj?.optString("country_code", "") ?: ""
                        val number: String = jsonObj?.optString("number", "") ?: ""

                        val formPhone = FormPhoneData(countryCode, number, false)
                        FormData(
                            common.id,
                            common.name,
                            common.type,
                            formPhone,
                            mandatory,
                            isMasked,
                            hint,
                            null
                        )
                    }
                    FormType.TABLE -> {
                        // getJSONArray throws when options is missing, and the catch below turns
                        // that into the unsupported exception; child field definitions are parsed
                        // recursively and then filter the row keys.
                        val jsonArray = json.getJSONArray("options")
                        val options = fromJsonList(jsonArray)

                        val value = json.optJSONArray("value")?.convertToTable(options)

                        FormData(
                            common.id,
                            common.name,
                            common.type,
                            value,
                            mandatory,
                            isMasked,
                            hint,
                            options
                        )
                    }
                    FormType.LIST, FormType.MULTI_LIST -> {
                        val jsonArray = json.getJSONArray("options")
                        val options = jsonArray.convertToArray
                        // LIST keeps only the first entry, so ["x","y"] becomes "x", while
                        // MULTI_LIST keeps the whole list; an empty array already gave null, so
                        // first() is never called on an empty list.
                        val value = json.optJSONArray("value")?.convertToArray
                            ?.let { if (common.type == FormType.LIST) it.first() else it }

                        FormData(
                            common.id,
                            common.name,
                            common.type,
                            value,
                            mandatory,
                            isMasked,
                            hint,
                            options
                        )
                    }
                    FormType.SWITCH -> {
                        // An absent value reads as false; mandatory is forced false, so isValid
                        // takes the validValue path.
                        val value = json.optBoolean("value")
                        FormData(
                            common.id,
                            common.name,
                            common.type,
                            value,
                            false,
                            isMasked,
                            hint,
                            null,
                            null
                        )
                    }
                    else -> {
                        val regex = json.optString("regex", DEFAULT_REGEX)

                        var value = json.opt("value")
                        if (value != null && value is String) {
                            // Blank text becomes null so that a mandatory check treats it as
                            // missing.
                            if (value.trim().isEmpty()) {
                                value = null
                            }
                        }

                        FormData(
                            common.id,
                            common.name,
                            common.type,
                            value,
                            mandatory,
                            isMasked,
                            hint,
                            null,
                            regex
                        )
                    }
                }
            } catch (e: Exception) {
                // Every parsing failure is logged with the source JSON and stack trace, then
                // raised as DefaultUIHandlerUnsupportedException.
                Timber.e("fromJson() failed: ${e.message}\njson: ${json}\nstacktrace: ${Log.getStackTraceString(e)}")
                throw DefaultUIHandlerUnsupportedException(e.message!!)
            }
        }

        /**
         * Works recursively through convertToJson for table rows; an empty list or set becomes
         * null.
         */
        fun Any?.parseValue(): Any? =
            when (this) {
                null -> null
                is List<*> -> this.convertToJson
                is Set<*> -> this.toList().convertToJson
                is FormPhoneData -> this.getConvertToJson()
                else -> this
            }

        /**
         * Only types whose hasValue is true are written. It fills the given object so callers can
         * gather several fields into one, and a null result removes the key, because org.json put
         * drops a mapping when the value is null.
         */
        fun toJson(form: FormData, json: JSONObject = JSONObject()): JSONObject {
            if (form.type.hasValue) {
                val value = form.value?.let {
                    it.parseValue()
                }
                json.put(form.id, value)
            }
            return json
        }
    }
}
