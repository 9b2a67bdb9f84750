/*
 * Configuration row that marks the default entry. It keeps the shared button and subtitle styling,
 * then bolds the title and shows a default tag. It also swaps in the adapter's highlighted row,
 * title and icon styles in place of the normal ones.
 */
package com.ts.sdk.ui.controlflow.session.config

import android.graphics.Typeface
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup

import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.setImageTintList
import com.ts.sdk.ui.views.DefaultTagTextView
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.TSBrandingApplierWithStyle
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex

/**
 * ViewHolder for the default item of configuration list
 */
open class DefaultConfigVH(parent: ViewGroup) : ConfigVH(parent), TSBrandingApplierWithStyle {

    override lateinit var styleBundle: StyleBundle

    /**
     * The getter runs findViewById on every access instead of caching the view.
     */
    private val vDefaultTag: DefaultTagTextView
            get() = itemView.findViewById(R.id.ts_config_item_default_indicator)

    override fun applyStyleBundle(adapter: TSConfigurationAdapter<*>) {
        baseApplyStyles(adapter)
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD)
        vDefaultTag.visibility = View.VISIBLE
        // The tag receives the adapter's whole style bundle, with null as the second argument.
        vDefaultTag.applyStyleBundle(adapter.styleBundle, null)

        itemView.setBackgroundColor(adapter.rowHighlightedStyle.backgroundColorHex)
        tvTitle.setTextColor(adapter.titleHighlightedStyle.tintColorHex)
        ivIcon.imageTintList = ColorStateList.valueOf(adapter.iconHighlightedStyle.tintColorHex)
        viewConfigListItemSeparator.setBackgroundColor(adapter.rowHighlightedStyle.lineColorHex)
    }
}
