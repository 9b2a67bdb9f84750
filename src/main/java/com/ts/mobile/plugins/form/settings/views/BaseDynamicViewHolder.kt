/*
 * Binds one dynamic form field to a RecyclerView row, inflating a default item layout when no view
 * is passed in. A caller hands the field to set(), and the TextView helpers then read it as
 * FormData to show a mandatory icon, hint, value, input type and masking. Subclasses override set,
 * onClick, shouldAddClickListener and setError for their own kinds of field; the base setError
 * cannot show errors.
 */
package com.ts.mobile.plugins.form.settings.views

import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.data.DynamicFormError
import com.ts.mobile.plugins.form.settings.data.FormData
import com.ts.mobile.plugins.form.settings.data.IForm
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle

open class BaseDynamicViewHolder<Form : IForm>(parent: ViewGroup, itemView: View =
    LayoutInflater.from(parent.context).inflate(R.layout.ts_plugin_dynamic_form_item_et, parent, false)
): ViewHolderWithStyleBundle<DynamicFormAdapter>(itemView), View.OnClickListener {

    var positionInAdapter: Int = RecyclerView.NO_POSITION
    /**
     * Keeps track of the input.
     */
    lateinit var item: Form

    /**
     * Puts the icon only at the end position, and only for a mandatory field; otherwise nothing is
     * set and the TextView keeps whatever drawables it already had. Needs item to be a FormData.
     */
    protected fun TextView.handleMandatory(icon: Int = R.drawable.ts_plugin_dynamic_form_ic_mandatory) {
        if ((item as FormData).mandatory) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, icon), null)
        }
    }

    /**
     * Same mandatory check as above, but shows the error variant of the icon.
     */
    protected fun TextView.handleErrorInMandatory() {
        handleMandatory(R.drawable.ts_plugin_dynamic_form_ic_mandatory_error)
    }

    /**
     * The String value set here is replaced by populateInput, which also handles values that are
     * not Strings.
     */
    protected fun TextView.populateValueField() {
        (item as FormData).let {
            hint = it.hint
            text = it.value as? String
        }
        populateInput()
    }

    protected fun TextView.populateInput() {
        (item as FormData).let {
            // A list value such as listOf("a", "b") shows as "a, b"; any other value uses
            // toString, and a null value leaves the text empty.
            text = (it.value as? Iterable<*>)?.joinToString(", ") ?: it.value?.toString()
            inputType = it.type.inputType
            if (it.masked == true) {
                transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }

    /**
     * Must run before any helper above, because item is lateinit and reading it earlier throws.
     */
    open fun set(item: Form) {
        this.item = item
    }

    override fun onClick(v: View) {}

    /**
     * Whether a click listener should be added to the view holder's item view.
     * If you are using a subclass of BaseDynamicViewHolder with multiple clickable views in the item view (for example a button)
     * then you should override this property.
     */
    open val shouldAddClickListener: Boolean
        get() = true

    override fun applyStyleBundle(adapter: DynamicFormAdapter) {
    }

    /**
     * Subclasses that can show an error override this; the default throws for every error.
     */
    open fun setError(error: DynamicFormError) {
        throw DefaultUIHandlerUnsupportedException("Can't show error on item of type ${javaClass.simpleName}")
    }

}
