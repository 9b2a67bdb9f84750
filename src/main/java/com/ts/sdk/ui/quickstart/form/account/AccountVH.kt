package com.ts.sdk.ui.quickstart.form.account

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle
import com.ts.sdk.ui.views.styles.getBackgroundColorHex
import com.ts.sdk.ui.views.styles.getLineColorHex
import com.ts.sdk.ui.views.styles.getTintColorHex

/**
 * Base row holder. Subclasses may pass their own layout instead of the default.
 */
abstract class AccountVH(parent: ViewGroup, @LayoutRes layout: Int = R.layout.ts_qs_session_form_account_item)
    : ViewHolderWithStyleBundle<AccountAdapter>(parent, layout) {

    override fun applyStyleBundle(adapter: AccountAdapter) {
        itemView.setBackgroundColor(adapter.rowStyle.getBackgroundColorHex())
        // Safe calls let layouts without the line or title view skip that styling.
        itemView.findViewById<View>(R.id.ts_qs_space)?.let {
            it.setBackgroundColor(adapter.rowStyle.getLineColorHex())
        }
        itemView.findViewById<TextView>(R.id.ts_qs_form_account_item_tv_title)?.let {
            it.setTextColor(adapter.highlightedStyle.getTintColorHex())
        }
    }

    /**
     * Overrides must call this so the title text is set.
     */
    @CallSuper
    open fun updateVH(item: FormFieldItem, adapter: AccountAdapter) {
        itemView.findViewById<TextView>(R.id.ts_qs_form_account_item_tv_title)?.let {
            it.text = item.title
        }
    }
}
