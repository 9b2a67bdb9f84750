/*
 * Styles the list row for the device marked as current. Its layout also holds labels and divider
 * lines for a "this device" section and an "others" section. It reuses the base row's info, name
 * and last-used views. It overrides applyStyleBundle without calling the base version, so those
 * views take the adapter's highlighted styles instead of the plain row styles.
 */
package com.ts.sdk.ui.controlflow.session.dm

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex

internal class CurrentDeviceVH(
    parent: ViewGroup
) : DeviceVH(parent, R.layout.ts_session_dm_list_item_header) {
    val spaceOthers = itemView.findViewById<View>(R.id.ts_dm_section_space_others)
    val viewThisLine = itemView.findViewById<View>(R.id.ts_dm_section_line_this)
    val viewOthersLine = itemView.findViewById<View>(R.id.ts_dm_section_line_others)
    val tvOthers: TextView = itemView.findViewById(R.id.ts_dm_section_tv_others)
    val tvThis: TextView = itemView.findViewById(R.id.ts_dm_section_tv_this)

    /**
     * Both section labels take the section-header tint, and both lines take its line colour. The
     * base viewLine is not coloured here.
     */
    override fun applyStyleBundle(adapter: DeviceManagementRecyclerAdapter) {
        tvOthers.text = adapter.uiContext.getString("ts_session_dm_section_others")
        tvThis.text = adapter.uiContext.getString("ts_session_dm_section_current")

        val tintColorHex = adapter.sectionHeaderStyle.tintColorHex
        tvThis.setTextColor(tintColorHex)
        tvOthers.setTextColor(tintColorHex)

        val lineColorHex = adapter.sectionHeaderStyle.lineColorHex
        viewThisLine.setBackgroundColor(lineColorHex)
        viewOthersLine.setBackgroundColor(lineColorHex)

        spaceOthers.setBackgroundColor(adapter.sectionStyle.backgroundColorHex)

        vgInfo.setBackgroundColor(adapter.rowHighlightedStyle.backgroundColorHex)
        tvName.setTextColor(adapter.titleHighlightedStyle.tintColorHex)
        tvLastUsed.setTextColor(adapter.descriptionStyle.tintColorHex)
    }
}
