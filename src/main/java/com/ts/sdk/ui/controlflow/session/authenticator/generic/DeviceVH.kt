/*
 * Row holder for a push-target device entry: it binds title, subtitle, icon and a current-device
 * tag from the push-target layout and styles them on top of the base title and divider styling.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.DefaultTagTextView
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.tintImage

internal open class DeviceVH(itemView: View) : RegularVH(itemView) {
    /**
     * Overrides the base title because this layout uses a different id; these views are looked up
     * once at construction, unlike the lazy base lookups.
     */
    override val tvTitle: TextView = itemView.findViewById(R.id.ts_otp_push_target_item_tv_title)
    val tvSubtitle: TextView = itemView.findViewById(R.id.ts_otp_push_target_item_tv_subtitle)
    val isCurrentDevice = itemView.findViewById<DefaultTagTextView>(R.id.ts_otp_push_target_item_default_indicator)
    val ivIcon: ImageView = itemView.findViewById(R.id.ts_otp_push_target_item_iv)

    companion object {
        fun create(parent: ViewGroup) =
            DeviceVH(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ts_authenticator_otp_push_target_item,
                    parent,
                    false
                )
            )
    }

    override fun applyStyleBundle(adapter: SelectionAdapter<*>) {
        // Base styling runs first, coloring title and divider with the regular styles; then the
        // icon is tinted, the tag hidden and the subtitle colored. CurrentDeviceVH replaces this
        // whole method.
        super.applyStyleBundle(adapter)
        ivIcon.tintImage(adapter.iconStyle.tintColorHex)
        isCurrentDevice.visibility = View.GONE
        tvSubtitle.setTextColor(adapter.descStyle.tintColorHex)
    }
}
