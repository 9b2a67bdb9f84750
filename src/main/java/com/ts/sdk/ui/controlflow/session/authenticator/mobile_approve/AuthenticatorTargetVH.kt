/*
 * A list row for one authenticator target. Its views are looked up once, when the holder is built
 * from the target item layout. Its colors come from the row, title, subtitle and icon styles that
 * the owning adapter exposes. The adapter's bind step later sets the title, subtitle and icon
 * again for the selection state, so the colors set here are the starting look.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.DefaultTagTextView
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.tintImage
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle

internal open class AuthenticatorTargetVH<TargetType: AuthenticatorTarget>(
    parent: ViewGroup) :
    ViewHolderWithStyleBundle<MultiTargetSelectionAdapter<TargetType>>(parent, R.layout.ts_authenticator_target_item)
{
    val tvTitle: TextView = itemView.findViewById<TextView>(R.id.ts_authenticator_target_item_tv_title)
    val tvSubtitle: TextView = itemView.findViewById<TextView>(R.id.ts_authenticator_target_item_tv_subtitle)
    val isCurrentDevice: DefaultTagTextView = itemView.findViewById<DefaultTagTextView>(R.id.ts_authenticator_target_item_default_indicator)
    val ivIcon: ImageView = itemView.findViewById<ImageView>(R.id.ts_authenticator_target_item_iv)
    /**
     * The adapter shows selection by setting this view's background, not its image, to either the
     * checked or the empty check drawable.
     */
    val ivCheck: ImageView = itemView.findViewById<ImageView>(R.id.ts_authenticator_target_item_iv_check)
    var vLine: View = itemView.findViewById<View>(R.id.ts_authenticator_target_item_divider)

    /**
     * Receives the adapter itself, so the holder can read the adapter's lazily built styles.
     */
    override fun applyStyleBundle(adapter: MultiTargetSelectionAdapter<TargetType>) {
        tvTitle.setTextColor(adapter.titleStyle.tintColorHex)
        vLine.setBackgroundColor(adapter.rowStyle.lineColorHex)
        ivIcon.tintImage(adapter.iconStyle.tintColorHex)

        // Hidden for ordinary rows; the current-device subclass shows it again.
        isCurrentDevice.visibility = View.GONE

        tvSubtitle.setTextColor(adapter.descStyle.tintColorHex)
    }
}
