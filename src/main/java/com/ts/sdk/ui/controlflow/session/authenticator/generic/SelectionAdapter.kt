/*
 * A RecyclerView adapter that lists authenticator targets for the user to choose from and reports
 * the tapped target through the itemSelected callback. getItemViewType sorts each target into a
 * device or generic kind, and onCreateViewHolderWithStyle uses that kind to build the matching
 * holder. onBindViewHolder then recomputes the kind for the same position. Generic rows show only
 * the target description. Device rows show the model and a last-used subtitle, read through
 * getDeviceDetails.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.view.ViewGroup
import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.mobile.sdk.OtpChannel
import com.ts.mobile.sdk.OtpTarget
import com.ts.mobile.sdk.TargetDeviceDetails
import com.ts.mobile.sdk.TotpTarget
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle

/**
 * This class is responsible to show authenticator in the user selection list
 */
internal class SelectionAdapter<TargetType : AuthenticatorTarget>(
    styleBundle: StyleBundle,
    val vm: TSViewModel<*>,
    private var targets: List<TargetType>,
    private val itemSelected: (TargetType) -> Unit
) : AdapterWithStyleBundle<RegularVH>(styleBundle) {
    /**
     * View-type codes produced by getItemViewType and matched again in onCreateViewHolderWithStyle
     * and getDeviceDetails, so all three must agree.
     */
    companion object {
        const val TARGET_TYPE_DEVICE_OTP_PUSH = 0
        const val TARGET_TYPE_DEVICE_TOTP = 1
        const val TARGET_TYPE_GENERIC = 2
        const val TARGET_TYPE_DEVICE_TOTP_CURRENT = 5
    }

    /**
     * Each style is resolved by getRowStyle only on first access, from an optional chain of tags.
     */
    val descStyle by lazy { getRowStyle("description") }
    val iconStyle by lazy { getRowStyle("icon") }
    val rowStyle by lazy { getRowStyle() }
    val titleStyle by lazy { getRowStyle("title") }

    /**
     * The highlighted variants add the "highlighted" tag after the element tag, e.g. title plus
     * highlighted.
     */
    val rowHighlightedStyle by lazy { getRowStyle("highlighted") }
    val titleHighlightedStyle by lazy { getRowStyle("title", "highlighted") }
    val iconHighlightedStyle by lazy { getRowStyle("icon", "highlighted") }

    /**
     * A TotpTarget whose device is current gives 5, and one on another device gives 1. An
     * OtpTarget on PushNotification gives 0, and on any other channel gives 2. Any other target
     * class also gives 2.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val target = targets[position]) {
            is TotpTarget -> {
                val deviceDetails = target.deviceDetails
                when {
                    deviceDetails.isCurrent -> TARGET_TYPE_DEVICE_TOTP_CURRENT
                    else -> TARGET_TYPE_DEVICE_TOTP
                }
            }
            is OtpTarget -> when (target.channel) {
                OtpChannel.PushNotification -> TARGET_TYPE_DEVICE_OTP_PUSH
                else -> TARGET_TYPE_GENERIC
            }
            else -> TARGET_TYPE_GENERIC
        }
    }

    override fun getItemCount(): Int {
        return targets.size
    }

    /**
     * Only type 2 gets a plain RegularVH, type 5 gets CurrentDeviceVH, and types 0 and 1 fall to
     * DeviceVH.
     */
    override fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): RegularVH {
        return when (viewType) {
            TARGET_TYPE_DEVICE_TOTP_CURRENT -> CurrentDeviceVH.create(parent)
            TARGET_TYPE_GENERIC -> RegularVH.create(parent)
            else -> DeviceVH.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RegularVH, position: Int) {
        val targetT = targets[position]
        // Every non-generic row is cast to DeviceVH below, so this only works if CurrentDeviceVH
        // is a DeviceVH.
        if (getItemViewType(position) == TARGET_TYPE_GENERIC) {
            holder.tvTitle.text = targetT.description
        } else {
            val vh = holder as DeviceVH
            val deviceDetails = getDeviceDetails(position)
            // A null model leaves the title text null.
            holder.tvTitle.text = deviceDetails?.model
            // A device row without a last-access date has a blank subtitle.
            vh.tvSubtitle.text = deviceDetails?.lastAccessed?.time?.toLocaleString()?.let {
                // The localized last-access time is inserted into the recently-used string
                // resource through the view model.
                this.vm.formatString(R.string.ts_authenticator_totp_targets_recently_used, it)
            } ?: ""
        }
        // The listener is reset on every bind, so a recycled row reports the target it now shows.
        holder.itemView.setOnClickListener { itemSelected.invoke(targetT) }
    }

    /**
     * Casts the target to the class its view type implies. Type 2 throws, so this is called only
     * from the device branch of onBindViewHolder.
     */
    private fun getDeviceDetails(position: Int): TargetDeviceDetails? =
        when (val itemViewType = getItemViewType(position)) {
            TARGET_TYPE_DEVICE_TOTP -> (targets[position] as TotpTarget).deviceDetails
            TARGET_TYPE_DEVICE_TOTP_CURRENT -> (targets[position] as TotpTarget).deviceDetails
            TARGET_TYPE_DEVICE_OTP_PUSH -> (targets[position] as OtpTarget).deviceDetails
            else -> throw DefaultUIHandlerUnsupportedException("Unsupported viewType. type: $itemViewType")
        }
}
