/*
 * Holds the views of a standard device row and colours them from the adapter's plain row, title
 * and description styles. Subclasses may pass another layout and replace the styling.
 */
package com.ts.sdk.ui.controlflow.session.dm

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex

internal open class DeviceVH(
    parent: ViewGroup,
    @LayoutRes layoutId: Int = R.layout.ts_session_dm_list_item
) : ViewHolderWithStyleBundle<DeviceManagementRecyclerAdapter>(parent, layoutId) {
    val vgInfo: ViewGroup = itemView.findViewById(R.id.ts_dm_item_vg_device)
    val tvName: TextView = itemView.findViewById(R.id.ts_dm_item_tv_name)
    val tvLastUsed: TextView = itemView.findViewById(R.id.ts_dm_item_tv_last_used)
    val ivDevice: ImageView = itemView.findViewById(R.id.ts_dm_item_iv_device)
    /**
     * Nullable, so a layout without this view yields null and the styling skips the line.
     */
    val viewLine: View? = itemView.findViewById(R.id.ts_dd_space)

    override fun applyStyleBundle(adapter: DeviceManagementRecyclerAdapter) {
        vgInfo.setBackgroundColor(adapter.rowStyle.backgroundColorHex)

        val lineColorHex = adapter.rowStyle.lineColorHex
        viewLine?.setBackgroundColor(lineColorHex)

        // Title and description take tints from separate styles, so each can differ from the
        // row's.
        tvName.setTextColor(adapter.titleStyle.tintColorHex)
        tvLastUsed.setTextColor(adapter.descriptionStyle.tintColorHex)
    }
}
