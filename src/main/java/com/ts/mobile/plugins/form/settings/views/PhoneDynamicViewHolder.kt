/*
 * Binds a phone-number form field to a row with a country prefix field and a number field, and
 * keeps the item's FormPhoneData in step with what is typed or picked. On each bind, set shows the
 * title and the optional hint, detaches the previous bind's watchers and fills both fields from
 * the stored data. When tracking is on, it then may replace the prefix with the device country's
 * code, wires a country code dialog to the prefix field and attaches new watchers. Typing in
 * either field clears the error state that setError shows, and typing in the number field writes
 * the number back into the item.
 */
package com.ts.mobile.plugins.form.settings.views

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.data.DynamicFormError
import com.ts.mobile.plugins.form.settings.data.FormData
import com.ts.mobile.plugins.form.settings.data.FormPhoneData
import com.ts.mobile.plugins.form.settings.session.TSDynamicFormViewModel
import com.ts.sdk.ui.base.utils.CountryCode
import com.ts.sdk.ui.base.utils.getDeviceCountryCode
import com.ts.sdk.ui.views.styles.applyStyleToTextWithError
import com.ts.sdk.ui.views.styles.tintColorHex
import java.util.Locale

open class PhoneDynamicViewHolder(parent: ViewGroup, val vm: TSDynamicFormViewModel):
    BaseDynamicViewHolder<FormData>(parent,
        LayoutInflater.from(parent.context).inflate(R.layout.ts_plugin_dynamic_form_item_phone, parent, false)) {

    /**
     * Becomes true once the user picks a code from the dialog and is not reset here; it seeds the
     * user flag when the number watcher has to create new FormPhoneData.
     */
    private var changedByTheUser = false
    /**
     * The watchers are kept so the next set can remove them; their closures capture the item of
     * the bind that created them, so a recycled holder would otherwise keep writing into an
     * earlier item.
     */
    private var numberWatcher: TextWatcher? = null
    private var prefixWatcher: TextWatcher? = null

    private val countryCodes: List<CountryCode> = vm.getCountryCodes(parent.context)
    val tilNumber : TextInputLayout by lazy { itemView.findViewById(R.id.ts_plugin_dynamic_form_item_til_number) }
    val tilPrefix : TextInputLayout by lazy { itemView.findViewById(R.id.ts_plugin_dynamic_form_item_til_prefix) }
    var tv: TextView = itemView.findViewById(R.id.ts_plugin_dynamic_form_item_tv)
    var etPrefix: EditText = itemView.findViewById(R.id.ts_plugin_dynamic_form_item_et_prefix)
    var etNumber: EditText = itemView.findViewById(R.id.ts_plugin_dynamic_form_item_et_number)
    var tvHint: TextView = itemView.findViewById(R.id.ts_plugin_dynamic_form_item_et_hint)

    internal lateinit var dialog: TSCountryCodeDialog

    override fun set(item: FormData) {
        super.set(item)
        // title
        tv.text = item.name
        etNumber.handleMandatory()

        // hint
        val hint = item.hint?.takeIf { it.isNotEmpty() }
        if (hint != null) {
            tvHint.text = hint
            tvHint.visibility = View.VISIBLE
        } else {
            tvHint.visibility = View.GONE
        }
        tvHint.hint = item.hint

        // data binding
        numberWatcher?.let { etNumber.removeTextChangedListener(it) }
        prefixWatcher?.let { etPrefix.removeTextChangedListener(it) }
         (item.value as? FormPhoneData)?.let {
            etPrefix.setText(it.countryCode)
            etNumber.setText(it.number)
        }

        if(this.getShouldTrackTextChanges()){

            // The device country code is lowercased before it is compared with
            // CountryCode.nameCode in initPrefix; a null code leaves the bound prefix untouched.
            val defaultPrefix = getDeviceCountryCode(itemView.context)?.lowercase(Locale.getDefault())
            // This runs after binding; a matching device country replaces the bound prefix unless the user picked one.
            if ((item.value as? FormPhoneData)?.changedByTheUser != true) initPrefix(defaultPrefix)


            // The dialog is rebuilt on every bind with the current code list and default, and the
            // code the user picks goes through setPrefix.
            dialog = TSCountryCodeDialog(itemView.context, countryCodes, vm, defaultPrefix) { countryCode, icon ->
                setPrefix(countryCode, icon)
            }
            etPrefix.setOnClickListener {
                dialog.show()
                etNumber.requestFocus()
            }

            etPrefix.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    tvHint.error = null
                    tvHint.visibility = View.INVISIBLE
                    tilNumber.error = null
                    tilPrefix.error = null
                    etNumber.handleMandatory()
                }
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}
            }.also { prefixWatcher = it })
            etNumber.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(str: Editable?) {
                    // a lone leading zero is discarded
                    if(str.toString().length == 1 && str.toString().startsWith("0")) str?.clear()
                    else{
                        tvHint.error = null
                        tvHint.visibility = View.INVISIBLE
                        tilNumber.error = null
                        tilPrefix.error = null
                        etNumber.handleMandatory()
                    }
                }
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(str: CharSequence, start: Int, before: Int, count: Int) {
                    // With no FormPhoneData yet, a new one is made with an empty prefix and
                    // number; every keystroke reassigns item.value with the full current text.
                    val data = (item.value as? FormPhoneData) ?: FormPhoneData("", "", changedByTheUser)
                    data.number = str.toString()
                    item.value = data
                }
            }.also { numberWatcher = it })
        }
    }


    override fun applyStyleBundle(adapter: DynamicFormAdapter) {
        super.applyStyleBundle(adapter)
        tvHint.setTextColor(adapter.errorTextStyle.tintColorHex)
        adapter.uiContext.applyStyleToTextWithError(adapter.attr, tvHint)
    }

    /**
     * Single-space error texts put both input layouts into their error state without visible text
     * there, while the message itself goes into tvHint.
     */
    override fun setError(error: DynamicFormError) {
        // error
        tilPrefix.error = " "
        tilNumber.error = " "
        tvHint.text = error.name
        tvHint.isEnabled = false
        tvHint.visibility = View.VISIBLE

        etNumber.handleErrorInMandatory()
        etNumber.requestFocus()
    }

    /**
     * Returning false skips the default prefix, the dialog and both watchers, so edits are no
     * longer written back.
     */
    protected open fun getShouldTrackTextChanges() = true

    /**
     * Takes the first country whose nameCode equals the device code. For example, "de" matching an
     * entry with phoneCode "49" stores "49" with changed false and shows "<icon> +49". With no
     * match, the bound prefix stays.
     */
    private fun initPrefix(defaultPrefix: String?){
        if(defaultPrefix != null){
            for(code in countryCodes){
                if(defaultPrefix == code.nameCode){
                    updateForm(code.phoneCode, false)
                    setFormattedText(code.phoneCode, code.icon)
                    break
                }
            }
        }
    }

    /**
     * Marks the choice as user-made, so later binds of this item skip the device default.
     */
    private fun setPrefix(countryCode: String, icon: String) {
        changedByTheUser = true
        updateForm(countryCode,changedByTheUser)
        setFormattedText(countryCode, icon)
    }

    /**
     * Changes the existing FormPhoneData in place when there is one; reassigning item.value is
     * what stores a newly created object.
     */
    private fun updateForm(value: String, changed: Boolean){
        (item.value as? FormPhoneData ?: FormPhoneData("", "", false)).apply {
            countryCode = value
            changedByTheUser = changed
            item.value = this
        }
    }

    /**
     * The field shows icon and code together, while updateForm stores only the code passed in.
     */
    private fun setFormattedText(string: String, icon: String) {
        etPrefix.setText("$icon +$string")
    }
}
