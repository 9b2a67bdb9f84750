/*
 * Binds a FormData item to a SwitchCompat that is built in code and used as the whole row view.
 * set refreshes the text and the checked state from the item, and the listener writes each toggle
 * back into the item's value.
 */
package com.ts.mobile.plugins.form.settings.views

import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.plugins.form.settings.data.DynamicFormError
import com.ts.mobile.plugins.form.settings.data.FormData
import com.ts.sdk.ui.views.styles.tintColorHex

/**
 * An on/off item: the switch carries the item's name and writes a Boolean into its value.
 */
class SwitchDynamicViewHolder(parent: ViewGroup) : BaseDynamicViewHolder<FormData>(
    parent,
    SwitchCompat(parent.context).apply {
        /**
         * RecyclerView.LayoutParams are used because the switch itself is the row added to the
         * list; the row fills the width.
         */
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
) {

    private val switch = itemView as SwitchCompat

    override fun set(item: FormData) {
        super.set(item)
        switch.text = item.name
        // The old listener is cleared first, so setting isChecked on a recycled view cannot write
        // into the item it was bound to before.
        switch.setOnCheckedChangeListener(null)
        // A value that is null or not a Boolean shows as off.
        switch.isChecked = item.value as? Boolean ?: false
        switch.setOnCheckedChangeListener { _, isChecked -> item.value = isChecked }
    }

    override fun setError(error: DynamicFormError) {
        switch.error = error.name
    }

    override fun applyStyleBundle(adapter: DynamicFormAdapter) {
        super.applyStyleBundle(adapter)
        switch.setTextColor(adapter.rowAndTextStyle.tintColorHex)
    }
}
