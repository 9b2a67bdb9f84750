/*
 * Feeds a RecyclerView with authenticator targets that the user can toggle on and off. Each target
 * gets a view type from its device details, which picks the ordinary or the current-device holder.
 * Selection flags are kept in a list parallel to the targets. Binding fills in the model and
 * last-used text, draws the stored selection state and installs a click handler that flips the
 * flag and reports the change through the callback.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

import android.graphics.drawable.Drawable
import android.view.ViewGroup

import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.mobile.sdk.MobileApproveTarget
import com.ts.mobile.sdk.TargetDeviceDetails
import com.ts.mobile.sdk.TotpTarget
import com.ts.mobile.sdk.UIStyle
import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.tintDrawable

/**
 * itemSelected receives the tapped target and its new selected state after every toggle.
 */
internal class MultiTargetSelectionAdapter<TargetType: AuthenticatorTarget>(
    styleBundle: StyleBundle,
    private var targets: List<TargetType>,
    private val itemSelected: (TargetType, Boolean) -> Unit)
    : AdapterWithStyleBundle<AuthenticatorTargetVH<TargetType>>(styleBundle)
{
    companion object {
        const val TARGET_TYPE_AUTHENTICATOR = 1
        const val TARGET_TYPE_AUTHENTICATOR_CURRENT = 2
    }

    /**
     * One flag per target, all starting false and indexed by adapter position; the list is sized
     * once from the initial targets.
     */
    private val targetSelectedList = MutableList(targets.size) { false }

    /**
     * Each style is looked up on first use and then cached, so later binds reuse the same UIStyle.
     */
    val rowStyle: UIStyle by lazy { getRowStyle() }
    val titleStyle: UIStyle by lazy { getRowStyle("title") }
    val descStyle: UIStyle by lazy { getRowStyle("subtitle") }
    val iconStyle: UIStyle by lazy { getRowStyle("icon") }
    val titleHighlightedStyle: UIStyle by lazy { getRowStyle("title", "highlighted") }
    val iconHighlightedStyle: UIStyle by lazy { getRowStyle("icon", "highlighted") }
    val descHighlightedStyle: UIStyle by lazy { getRowStyle("subtitle", "highlighted") }

    override fun getItemCount() = targets.size

    /**
     * For example, a MobileApproveTarget whose isCurrent is true maps to 2; a false or non-true
     * isCurrent, or a target of any other type, maps to 1.
     */
    override fun getItemViewType(position: Int): Int {
        fun TargetDeviceDetails.toType() =
            when (isCurrent) {
                true -> TARGET_TYPE_AUTHENTICATOR_CURRENT
                else -> TARGET_TYPE_AUTHENTICATOR
            }

        return targets[position].let {
            when (it) {
                is TotpTarget -> it.deviceDetails.toType()
                is MobileApproveTarget -> it.deviceDetails.toType()
                else -> TARGET_TYPE_AUTHENTICATOR
            }
        }
    }

    override fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): AuthenticatorTargetVH<TargetType> {
        // The four drawables are tinted once, on the first holder creation, and shared by every
        // row afterwards.
        if(emptyCheckDrawable == null) {
            val context = parent.context
            emptyCheckDrawable = iconStyle.tintDrawable(context, R.drawable.ts_check_placeholder)
            checkDrawable = iconHighlightedStyle.tintDrawable(context,R.drawable.ts_check_on)
            iconDrawable = iconStyle?.tintDrawable(context, R.drawable.ts_ic_dm_type_mobile)
            iconHighlightedDrawable = iconHighlightedStyle?.tintDrawable(context, R.drawable.ts_ic_dm_type_mobile)
        }
        return when(viewType) {
            TARGET_TYPE_AUTHENTICATOR_CURRENT -> CurrentAuthenticatorTargetVH(parent)
            else -> AuthenticatorTargetVH(parent)
        }
    }

    override fun onBindViewHolder(holder: AuthenticatorTargetVH<TargetType>, position: Int)
    {
        // Selected rows get the highlighted title, subtitle and icon styles plus the checked
        // drawable; unselected rows get the plain styles and the empty placeholder.
        fun setTargetSelected(holder: AuthenticatorTargetVH<TargetType>, selected: Boolean) {
            if (selected) {
                holder.ivCheck.background = checkDrawable
                holder.tvTitle.setTextColor(titleHighlightedStyle.tintColorHex)
                holder.tvSubtitle.setTextColor(descHighlightedStyle.tintColorHex)
                holder.ivIcon.setImageDrawable(iconHighlightedDrawable)
            } else {
                holder.ivCheck.background = emptyCheckDrawable
                holder.tvTitle.setTextColor(titleStyle.tintColorHex)
                holder.tvSubtitle.setTextColor(descStyle.tintColorHex)
                holder.ivIcon.setImageDrawable(iconDrawable)
            }
        }

        val deviceDetails = getDeviceDetails(position)

        holder.tvTitle.text = deviceDetails?.model
        // If the details, the last-accessed value or its time is null, the subtitle becomes an
        // empty string; otherwise the formatted time is put into the recently-used string.
        holder.tvSubtitle.text = deviceDetails?.lastAccessed?.time?.toLocaleString()?.let {
            holder.tvSubtitle.context.getString(R.string.ts_authenticator_mobile_approve_targets_recently_used, it)
        } ?: ""
        // Holders are reused across rows, so the stored flag must be redrawn here or a row would
        // keep the previous row's check.
        setTargetSelected(holder, targetSelectedList[position])
        // Uses the position captured at bind time. A row starting unselected becomes true on the
        // first tap and is reported as (item, true); a second tap returns it to false.
        holder.itemView.setOnClickListener {
            targetSelectedList[position] = targetSelectedList[position].not()
            val item = targets[position]
            setTargetSelected(holder, targetSelectedList[position])
            itemSelected.invoke(item, targetSelectedList[position])
        }
    }

    /**
     * Only TOTP and mobile-approve targets carry device details; any other type yields null and an
     * empty row text.
     */
    private fun getDeviceDetails(position: Int): TargetDeviceDetails? =
        when (val target = targets[position]) {
            is TotpTarget -> target.deviceDetails
            is MobileApproveTarget -> target.deviceDetails
            else -> null
        }

    /**
     * Built lazily in onCreateViewHolderWithStyle; they stay null until the first holder is
     * created.
     */
    var emptyCheckDrawable: Drawable? = null
    var checkDrawable: Drawable? = null

    var iconDrawable: Drawable? = null
    var iconHighlightedDrawable: Drawable? = null
}
