/*
 * A row for the target whose device details mark it as current. It repeats the base styling, then
 * shows the current-device tag, bolds the title and styles the tag from the adapter's whole style
 * bundle.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.tintImage

internal open class CurrentAuthenticatorTargetVH<TargetType: AuthenticatorTarget>(
    parent: ViewGroup) :
    AuthenticatorTargetVH<TargetType>(parent)
{

    override fun applyStyleBundle(adapter: MultiTargetSelectionAdapter<TargetType>) {
        tvTitle.setTextColor(adapter.titleStyle.tintColorHex)
        vLine.setBackgroundColor(adapter.rowStyle.lineColorHex)
        ivIcon.tintImage(adapter.iconStyle.tintColorHex)

        tvSubtitle.setTextColor(adapter.descStyle.tintColorHex)
        isCurrentDevice.visibility = View.VISIBLE

        // RecyclerView reuses holders only within one view type, so this bold title stays on
        // current-device rows.
        tvTitle.typeface = Typeface.DEFAULT_BOLD

        isCurrentDevice.applyStyleBundle(adapter.styleBundle)
    }
}
