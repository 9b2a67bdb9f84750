/*
 * Binds one UINavigationItem as a leaf row of the navigation menu: label, icon with the plain
 * action fallback, accessibility text and a click that selects it.
 */
package com.zalrivia.eac.ui.navigationmenu

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalrivia.eac.R
import com.ts.sharedui.navigationmenu.ChildViewHolder

internal class CustomActionViewHolder
    (itemView: View) : ChildViewHolder<CustomActionViewHolder>(itemView) {

    private val mCustomActionName: TextView = itemView.findViewById(R.id.menu_item_action_name)
    private val mImageView: ImageView = itemView.findViewById(R.id.menu_item_icon)

    fun bind(action: UINavigationItem) {
        itemView.tag = action
        mCustomActionName.text = action.label
        action.displayImage(mImageView, R.drawable.menu_nav_ic_action)

        itemView.contentDescription = itemView.context.getString(R.string.eac_accessibility_menu_item, action.label)
        // Clicking writes this action into its itemSelectedLiveData, the same path a
        // non-expandable group uses.
        itemView.setOnClickListener {
            action.itemSelectedLiveData.value = action
        }
    }
}
