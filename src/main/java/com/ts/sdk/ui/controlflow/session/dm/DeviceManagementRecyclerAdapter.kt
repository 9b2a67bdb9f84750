/*
 * Binds a list of managed devices to rows and picks one of three row kinds for each device: the
 * current device, another device with a recorded last access, or a placeholder. Row colours come
 * from lazily resolved UIStyle values, which the view holders read in their applyStyleBundle
 * methods. onBindViewHolder fills in the name, last-used text, icon and click handling. A click
 * reports the device and the position it had when it was bound.
 */
package com.ts.sdk.ui.controlflow.session.dm

import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.ts.mobile.sdk.DeviceInfo
import com.ts.mobile.sdk.ManagedDevice
import com.ts.mobile.sdk.UIStyle
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.deviceLastAccessLocation
import com.ts.sdk.ui.base.utils.shortCalendarName
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.tintImage

internal class DeviceManagementRecyclerAdapter(
    styleBundle: StyleBundle,
    private val list: List<ManagedDevice>,
    private val onItemClicked: (ManagedDevice, Int) -> Unit
) : AdapterWithStyleBundle<DeviceVH>(styleBundle) {
    companion object {
        /**
         * View-type codes returned by getItemViewType and matched in onCreateViewHolderWithStyle.
         * A new code needs a branch there, or view holder creation throws.
         */
        private const val ARG_VIEW_TYPE_CURRENT = 1
        private const val ARG_VIEW_TYPE_OTHER = 2
        private const val ARG_VIEW_TYPE_PLACEHOLDER = 3

        /**
         * The listed OS names pick the mobile icon on an exact, case-sensitive match. Any other
         * value, including null, gets the web icon.
         */
        @DrawableRes
        fun DeviceInfo.getImage(): Int {
            return when (osType) {
                "Android", "iOS", "iPhone" -> R.drawable.ts_ic_dm_type_mobile
                else -> R.drawable.ts_ic_dm_type_web
            }
        }
    }

    /**
     * Each style is resolved by getRowStyle with its keys on first read, then reused for the
     * adapter's lifetime.
     */
    val rowStyle: UIStyle by lazy { getRowStyle() }
    val titleStyle: UIStyle by lazy { getRowStyle("title") }
    val descriptionStyle: UIStyle by lazy { getRowStyle("description") }
    val iconStyle: UIStyle by lazy { getRowStyle("icon") }
    val titleHighlightedStyle: UIStyle by lazy { getRowStyle("title", "highlighted") }
    val iconHighlightedStyle: UIStyle by lazy { getRowStyle("icon", "highlighted") }
    val rowHighlightedStyle: UIStyle by lazy { getRowStyle("highlighted") }

    val sectionHeaderStyle: UIStyle by lazy { getRowStyle("section_header") }
    val sectionStyle: UIStyle by lazy { getRowStyle("section_separator") }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        val device = list[position]
        val info = device.info

        // Order matters: a current device is CURRENT even with no last access. For example,
        // isCurrent null and lastAccess null gives PLACEHOLDER.
        return when {
            info.isCurrent == true -> ARG_VIEW_TYPE_CURRENT
            info.lastAccess != null -> ARG_VIEW_TYPE_OTHER
            else -> ARG_VIEW_TYPE_PLACEHOLDER
        }
    }

    override fun onCreateViewHolderWithStyle(
        parent: ViewGroup,
        viewType: Int
    ): DeviceVH {
        return when (viewType) {
            ARG_VIEW_TYPE_CURRENT -> CurrentDeviceVH(parent)
            ARG_VIEW_TYPE_OTHER,
            ARG_VIEW_TYPE_PLACEHOLDER -> DeviceVH(parent)
            else -> throw DefaultUIHandlerUnsupportedException("view-type $viewType",
                "Add view-type to onCreateViewHolder()")
        }
    }

    override fun onBindViewHolder(
        h: DeviceVH,
        position: Int
    ) {
        val device = list[position]
        val info = device.info
        val context = h.tvName.context

        if (getItemViewType(position) != ARG_VIEW_TYPE_PLACEHOLDER) {
            h.tvName.text = info.name

            h.tvLastUsed.text = context.formatString(uiContext, R.string.ts_session_dm_last_used_date, info.lastAccess.shortCalendarName())

            info.deviceLastAccessLocation(context)?.also {
                h.tvLastUsed.text = "${h.tvLastUsed.text} ${context.formatString(uiContext, R.string.ts_session_dm_last_used_location, it)}"
            }

            // The reported position is the one captured at this bind.
            h.vgInfo.setOnClickListener {
                onItemClicked(device, position)
            }

            h.ivDevice.setImageResource(info.getImage())
            val isCurrent = info.isCurrent == true
            // The current device's icon uses the highlighted icon tint, and other devices use the
            // plain one.
            val tintColorHex = (if (isCurrent) iconHighlightedStyle else iconStyle).tintColorHex
            h.ivDevice.tintImage(tintColorHex)
        } else {
            // Placeholder rows hide the name and show only the no-other-devices message. No click
            // listener or icon is set for them here.
            h.tvName.visibility = View.GONE
            h.tvLastUsed.text = context.formatString(uiContext, R.string.ts_session_dm_details_no_other_devices_available)
        }
    }
}
