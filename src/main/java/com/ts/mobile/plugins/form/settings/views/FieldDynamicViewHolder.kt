/*
 * Binds one FormData entry to a label and an editable text field, and copies each edit back into
 * the item's value. set shows the name and applies mandatory handling. It then removes the
 * previous watcher before filling the field, so filling cannot fire that watcher. After that it
 * attaches a new watcher when shouldTrackTextChanges allows it. applyStyleBundle colours the label
 * and styles the input layout from the adapter's styles. setError shows the error on the layout
 * and moves focus to the field.
 */
package com.ts.mobile.plugins.form.settings.views

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.data.DynamicFormError
import com.ts.mobile.plugins.form.settings.data.FormData
import com.ts.sdk.ui.views.styles.applyStyleToTextInputs
import com.ts.sdk.ui.views.styles.tintColorHex

open class FieldDynamicViewHolder(parent: ViewGroup) : BaseDynamicViewHolder<FormData>(parent) {

    /**
     * Subclasses can return false here. No watcher is then attached after a rebind, so edits never
     * reach item.value through this holder.
     */
    protected open val shouldTrackTextChanges: Boolean
        get() = true

    /**
     * Nullable and lazy: if the layout has no view with this id, the value is null, and both
     * styling and error clearing skip it.
     */
    val til: TextInputLayout? by lazy {
        itemView.findViewById<TextInputLayout>(R.id.ts_plugin_dynamic_form_item_til)
    }

    var tv: TextView = itemView.findViewById<TextView>(R.id.ts_plugin_dynamic_form_item_tv)
    var et: EditText = itemView.findViewById<EditText>(R.id.ts_plugin_dynamic_form_item_et)
    /**
     * Keeps the watcher from the last set so the next set can remove it. Without it, each rebind
     * would add another watcher and keep writing into items bound earlier.
     */
    private var watcher: TextWatcher? = null

    override fun set(item: FormData) {

        super.set(item)
        tv.text = item.name

        et.handleMandatory()

        watcher?.let { et.removeTextChangedListener(it) }
        et.populateValueField()

        if (shouldTrackTextChanges) {
            et.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    til?.let {
                        // Each edit clears any error shown by setError and then reapplies the
                        // mandatory handling.
                        it.error = null
                        et.handleMandatory()
                    }
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }

                override fun onTextChanged(text: CharSequence, p1: Int, p2: Int, p3: Int) {
                    // Every change copies the whole text into item.value, so typing "12" writes
                    // "1" and then "12".
                    item.value = text.toString()
                }

            }.also { watcher = it })
        }

    }

    override fun applyStyleBundle(adapter: DynamicFormAdapter) {
        super.applyStyleBundle(adapter)
        tv.setTextColor(adapter.rowAndTextStyle.tintColorHex)

        til?.let { adapter.uiContext.applyStyleToTextInputs(adapter.attr, it) }
    }

    override fun setError(error: DynamicFormError) {
        til!!.error = error.name
        et.handleErrorInMandatory()
        et.requestFocus()
    }

}
