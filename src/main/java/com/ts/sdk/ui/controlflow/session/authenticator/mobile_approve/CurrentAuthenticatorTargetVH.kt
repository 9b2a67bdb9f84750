package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.sdk.ui.views.styles.getLineColorHex
import com.ts.sdk.ui.views.styles.getTintColorHex
import com.ts.sdk.ui.views.styles.tintImage

internal open class CurrentAuthenticatorTargetVH<TargetType: AuthenticatorTarget>(
    parent: ViewGroup) :
    AuthenticatorTargetVH<TargetType>(parent)
{

    /**
     * Repeats the base colouring rather than calling it, then shows the current-device tag and
     * styles it from the adapter's bundle.
     */
    override fun applyStyleBundle(adapter: MultiTargetSelectionAdapter<TargetType>) {
        tvTitle.setTextColor(getTintColorHex(adapter.titleStyle))
        vLine.setBackgroundColor(getLineColorHex(adapter.rowStyle))
        ivIcon.tintImage(getTintColorHex(adapter.iconStyle))

        tvSubtitle.setTextColor(getTintColorHex(adapter.descStyle))
        isCurrentDevice.visibility = View.VISIBLE

        // The bold title marks the current device; plain rows keep the layout's typeface.
        tvTitle.typeface = Typeface.DEFAULT_BOLD

        isCurrentDevice.applyStyleBundle(adapter.styleBundle)
    }
}
