/*
 * Row holder for toggle items. It makes the switch visible, sets it from item.toggleValue, and
 * writes the user's changes back into item.value.
 */
package com.ts.sdk.ui.quickstart.form.account

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.ts.sdk.ui.R

class AccountSwitchVH(parent: ViewGroup) : AccountVH(parent) {

    override fun updateVH(item: FormFieldItem, adapter: AccountAdapter) {
        super.updateVH(item, adapter)
        itemView.findViewById<SwitchCompat>(R.id.ts_qs_form_account_item_switch).let {
            // The listener is removed before isChecked is set, so reusing a recycled row does not
            // write the new value into the item it showed before.
            it.setOnCheckedChangeListener(null)
            it.isChecked = item.toggleValue
            it.setOnCheckedChangeListener { _, isChecked -> item.value = isChecked }
        }
    }

    /**
     * super is not called, so this row does not get the base background, line or title colours.
     */
    override fun applyStyleBundle(adapter: AccountAdapter) {
        itemView.findViewById<SwitchCompat>(R.id.ts_qs_form_account_item_switch).also {
            it.visibility = View.VISIBLE
        }
    }
}
