package com.ts.mobile.plugins.form.settings.views

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ts.mobile.plugins.form.settings.R
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle

/**
 * Default VH of RecyclerView in Dialog to display country code.
 */
internal open class VH(parent: ViewGroup) : ViewHolderWithStyleBundle<CountriesRecyclerAdapter>(parent, R.layout.ts_plugin_dynamic_form_country_code_item) {

    /** Element for display of flag in VH
     *
     */
    val tvFlag: TextView = itemView.findViewById(R.id.ts_country_code_dialog_item_flag)

    /** Element for display of countryName in VH
     *
     */
    val tvName: TextView = itemView.findViewById(R.id.ts_country_code_dialog_item_name)

    /** Element for display of country telephone code in VH
     *
     */
    val tvNumber: TextView = itemView.findViewById(R.id.ts_country_code_dialog_item_number)

    /** View of line divider
     *
     */
    private val viewLine = itemView.findViewById<View>(R.id.ts_country_code_dialog_auth_item_divider)

    /**
     * The divider takes the highlighted-row line color. The name and number share the description
     * tint. The flag keeps its layout color.
     */
    override fun applyStyleBundle(adapter: CountriesRecyclerAdapter) {
        viewLine.setBackgroundColor(adapter.rowHighlightedStyle.lineColorHex)
        tvName.setTextColor(adapter.descriptionStyle.tintColorHex)
        tvNumber.setTextColor(adapter.descriptionStyle.tintColorHex)
    }
}
