/*
 * Row holder for the list entry that stands for the current device, inflated from the same
 * push-target layout as DeviceVH but drawn with the adapter's highlighted styles and a visible
 * current-device tag.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintImage

internal class CurrentDeviceVH(itemView: View) : DeviceVH(itemView) {
    companion object {
        fun create(parent: ViewGroup) =
            CurrentDeviceVH(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.ts_authenticator_otp_push_target_item,
                    parent,
                    false
                )
            )
    }

    /**
     * Replaces DeviceVH's styling without calling super, so title and divider colors come from the
     * highlighted styles here; the tag is shown with its own style bundle and label, and the title
     * is set bold.
     */
    override fun applyStyleBundle(adapter: SelectionAdapter<*>) {
        tvTitle.setTextColor(adapter.titleHighlightedStyle.tintColorHex)
        viewTargetSelectionDivider.setBackgroundColor(adapter.rowHighlightedStyle.lineColorHex)
        ivIcon.tintImage(adapter.iconHighlightedStyle.tintColorHex)
        isCurrentDevice.visibility = View.VISIBLE
        tvSubtitle.setTextColor(adapter.descStyle.tintColorHex)
        isCurrentDevice.visibility = View.VISIBLE
        isCurrentDevice.applyStyleBundle(adapter.styleBundle)
        isCurrentDevice.setText(R.string.ts_authenticator_totp_targets_current_device)
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD)
    }
}
