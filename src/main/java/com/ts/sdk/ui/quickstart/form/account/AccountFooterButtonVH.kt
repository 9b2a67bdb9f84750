/*
 * Shows one footer item as a button from the footer layout. The button text takes the adapter's
 * button style when the holder is created. Each bind sets the label to the item title and sends
 * clicks to the adapter's onClick.
 */
package com.ts.sdk.ui.quickstart.form.account

import android.view.ViewGroup
import android.widget.Button
import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.tintText

class AccountFooterButtonVH(
    parent: ViewGroup,
) : AccountVH(parent, R.layout.ts_qs_session_form_account_item_footer) {

    override fun applyStyleBundle(adapter: AccountAdapter) {
        val style = adapter.btnStyle
        style.tintText(
            itemView.findViewById<Button>(
                R.id.ts_qs_session_account_form_item_btn
            )
        )
    }

    override fun updateVH(item: FormFieldItem, adapter: AccountAdapter) {
        super.updateVH(item, adapter)
        val button = itemView.findViewById<Button>(R.id.ts_qs_session_account_form_item_btn)
        button.text = item.title
        button.setOnClickListener { adapter.onClick(item) }
    }
}
