/*
 * Renders a clickable account row. Its icon is shown and tinted with the highlighted icon style
 * once, when the holder is created. Each bind fills an optional subtitle and points the click
 * listener at the bound item.
 */
package com.ts.sdk.ui.quickstart.form.account

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.setImageTintList
import com.ts.sdk.ui.views.styles.tintColorHex

class AccountButtonVH(parent: ViewGroup) : AccountVH(parent) {

    @Suppress("UnusedPrivateMember")
    override fun applyStyleBundle(adapter: AccountAdapter) {
        with(itemView.findViewById<ImageView>(R.id.ts_qs_form_account_item_iv)) {
            visibility = View.VISIBLE
            setImageTintList(adapter.iconHighlightedStyle.tintColorHex)
        }
    }

    override fun updateVH(item: FormFieldItem, adapter: AccountAdapter) {
        super.updateVH(item, adapter)
        // The subtitle view is changed only for items that have a string value, and it is coloured
        // with the body row style.
        if (item.getStringValue() != null) {
            with(itemView.findViewById<TextView>(R.id.ts_qs_form_account_item_tv_subtitle)) {
                visibility = View.VISIBLE
                setTextColor(adapter.rowStyle.tintColorHex)
                text = item.getStringValue()
            }
        }
        // The listener is set again on every bind, so a recycled holder reports the item it now
        // shows, not the earlier one.
        itemView.setOnClickListener { adapter.onClick(item) }
    }
}
