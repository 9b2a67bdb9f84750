/*
 * Styles the default country row: after the base styling, the name and number take the highlighted
 * style's tint colour and a bold weight.
 */
package com.ts.mobile.plugins.form.settings.views

import android.graphics.Typeface
import android.view.ViewGroup

import com.ts.sdk.ui.views.styles.tintColorHex

internal class DefaultVH(parent: ViewGroup): VH(parent) {
    override fun applyStyleBundle(adapter: CountriesRecyclerAdapter) {
        super.applyStyleBundle(adapter)
        val color = adapter.rowHighlightedStyle.tintColorHex
        tvName.setTextColor(color)
        // Passing the current typeface keeps its family while adding bold.
        tvName.setTypeface(tvName.typeface, Typeface.BOLD)
        tvNumber.setTextColor(color)
        tvNumber.setTypeface(tvNumber.typeface, Typeface.BOLD)
    }
}
