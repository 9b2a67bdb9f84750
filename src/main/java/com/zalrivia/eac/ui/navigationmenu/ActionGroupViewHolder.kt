/*
 * Binds a UINavigationGroup to an expandable menu row: label, icon, accessibility text, and either
 * a select-on-click or an expand-on-click row. The expand arrow's visibility is the shared state.
 * bind sets it, shouldItemViewClickToggleExpansion reads it, and onExpansionToggled swaps the
 * arrow image and label weight on each toggle.
 */
package com.zalrivia.eac.ui.navigationmenu

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.UiThread
import androidx.core.widget.TextViewCompat

import com.zalrivia.eac.R
import com.ts.sdk.ui.base.utils.getDrawableCompat
import com.ts.sharedui.navigationmenu.Parent
import com.ts.sharedui.navigationmenu.ParentViewHolder

internal class ActionGroupViewHolder<C, P : Parent<C>>(itemView: View) : ParentViewHolder<P, C>(itemView) {

    private val mActionsGroupName: TextView = itemView.findViewById(R.id.menu_item_group_action_name)
    private val mImageView: ImageView = itemView.findViewById(R.id.menu_group_item_icon)
    private val mImageViewExpand: ImageView = itemView.findViewById(R.id.menu_item_group_expand_icon)

    fun bind(actionsGroup: UINavigationGroup) {
        // Reset first, because a recycled holder may still have GONE from an earlier empty group.
        mImageViewExpand.visibility = View.VISIBLE
        mActionsGroupName.text = actionsGroup.label
        // The group icon is used only when actions holds at least one item. A null or empty list
        // gets the plain action icon.
        actionsGroup.displayImage(
            mImageView,
            if (actionsGroup.actions != null && !actionsGroup.actions.isNullOrEmpty()) R.drawable.menu_nav_ic_group_action else R.drawable.menu_nav_ic_action
        )

        val actions = actionsGroup.actions
        // Only a non-null empty list hides the arrow. A null list leaves it visible, so
        // shouldItemViewClickToggleExpansion still returns true.
        if (actions != null && actions.size <= 0) {
            mImageViewExpand.visibility = View.GONE
        }

        // This check must come after the visibility steps above, since it reads the arrow's
        // visibility.
        if (!shouldItemViewClickToggleExpansion()) {
            // A group that cannot expand is selected directly when clicked
            itemView.contentDescription = itemView.context.getString(R.string.eac_accessibility_menu_item, actionsGroup.label)
            itemView.setOnClickListener {
                actionsGroup.itemSelectedLiveData.value = actionsGroup
            }
        } else {
            itemView.contentDescription = itemView.context.getString(R.string.eac_accessibility_menu_expand, actionsGroup.label)
        }
    }

    override fun onExpansionToggled(wasExpandedBefore: Boolean) {
        // A true value means the group is now collapsing, so the expand arrow and regular text
        // come back. Otherwise the collapse arrow and bold text show.
        if (wasExpandedBefore) {
            mImageViewExpand.setImageDrawable(itemView.context.getDrawableCompat(R.drawable.menu_nav_ic_group_expand))
            TextViewCompat.setTextAppearance(mActionsGroupName, R.style.ts_Text)
        } else {
            mImageViewExpand.setImageDrawable(itemView.context.getDrawableCompat(R.drawable.menu_nav_ic_group_collapse))
            TextViewCompat.setTextAppearance(mActionsGroupName, R.style.ts_Text_Bold)
        }
    }

    @UiThread
    override fun shouldItemViewClickToggleExpansion(): Boolean {
        return mImageViewExpand.visibility == View.VISIBLE
    }
}
