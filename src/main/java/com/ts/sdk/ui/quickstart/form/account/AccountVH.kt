/*
 * Base holder for account form rows. It inflates the default item layout unless a subclass passes
 * another one, colours the row from the adapter's rowStyle and highlightedStyle, and binds the
 * title. Views are looked up with ?., so a layout without a separator or title view skips that
 * step.
 */
package com.ts.sdk.ui.quickstart.form.account

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex

abstract class AccountVH(parent: ViewGroup, @LayoutRes layout: Int = R.layout.ts_qs_session_form_account_item)
    : ViewHolderWithStyleBundle<AccountAdapter>(parent, layout) {

    /**
     * The background and separator line use rowStyle; the title text uses the tint from
     * highlightedStyle.
     */
    override fun applyStyleBundle(adapter: AccountAdapter) {
        itemView.setBackgroundColor(adapter.rowStyle.backgroundColorHex)
        itemView.findViewById<View>(R.id.ts_qs_space)?.let {
            it.setBackgroundColor(adapter.rowStyle.lineColorHex)
        }
        itemView.findViewById<TextView>(R.id.ts_qs_form_account_item_tv_title)?.let {
            it.setTextColor(adapter.highlightedStyle.tintColorHex)
        }
    }

    /**
     * Subclasses must call super so the title is still bound when they add their own binding.
     */
    @CallSuper
    open fun updateVH(item: FormFieldItem, adapter: AccountAdapter) {
        itemView.findViewById<TextView>(R.id.ts_qs_form_account_item_tv_title)?.let {
            it.text = item.title
        }
    }
}
