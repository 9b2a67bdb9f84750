/*
 * Base row holder for a plain target entry that binds a title and divider and colors them from the
 * owning SelectionAdapter's regular styles; DeviceVH and CurrentDeviceVH reuse both views with
 * another layout.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle

internal open class RegularVH(itemView: View) : ViewHolderWithStyleBundle<SelectionAdapter<*>>(itemView) {
    /**
     * Lazy lookups defer findViewById until first use; tvTitle is open so a subclass with another
     * layout can supply its own view.
     */
    open val tvTitle: TextView by lazy { itemView.findViewById<TextView>(R.id.ts_otp_target_item_tv_title) }
    val viewTargetSelectionDivider: View by lazy { itemView.findViewById<View>(R.id.ts_otp_target_item_divider) }

    companion object {
        fun create(parent: ViewGroup) =
            RegularVH(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ts_authenticator_otp_target_item,
                    parent,
                    false
                )
            )
    }

    /**
     * DeviceVH calls this through super before its own styling, while CurrentDeviceVH replaces it
     * entirely.
     */
    override fun applyStyleBundle(adapter: SelectionAdapter<*>) {
        tvTitle.setTextColor(adapter.titleStyle.tintColorHex)
        viewTargetSelectionDivider.setBackgroundColor(adapter.rowStyle.lineColorHex)
    }
}
