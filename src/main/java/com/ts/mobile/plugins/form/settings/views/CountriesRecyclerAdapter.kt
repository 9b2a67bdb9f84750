/*
 * Lists country codes for picking a dial prefix, and reports the chosen phone code and flag
 * through the callback. filter() rebuilds a working copy of the full list from a typed query, and
 * binding reads that copy by position. The row whose name code equals defaultCountryCode gets its
 * own view type, and so a DefaultVH, which the highlighted style decorates.
 */
package com.ts.mobile.plugins.form.settings.views

import android.view.ViewGroup

import com.ts.mobile.sdk.UIStyle
import com.ts.sdk.ui.base.utils.CountryCode
import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle

import java.util.Locale

/**
 * This adapter makes use of the 'highlighted' and 'description' row styles.
 */
internal open class CountriesRecyclerAdapter(
    styleBundle: StyleBundle,
    private val fullCountryCodes: List<CountryCode>,
    private val defaultCountryCode: String?,
    private val OnSelectCountry: (phoneCode: String, flag: String) -> Unit
): AdapterWithStyleBundle<VH>(styleBundle) {

    /**
     * Both row styles are looked up once, on first use, from the style bundle.
     */
    val descriptionStyle: UIStyle by lazy {
        getRowStyle("description")
    }
    val rowHighlightedStyle: UIStyle by lazy {
        getRowStyle("highlighted")
    }

    /**
     * Mutable copy that filter empties and refills, leaving fullCountryCodes untouched.
     */
    private val countryCodes = mutableListOf<CountryCode>().apply {
        addAll(fullCountryCodes)
    }

    override fun getItemCount(): Int {
        return countryCodes.size
    }

    /**
     * The comparison is exact and case-sensitive; with a null default every row is COUNTRY_VH.
     */
    override fun getItemViewType(position: Int): Int =
        if (defaultCountryCode != null && ((defaultCountryCode) == (countryCodes[position].nameCode)))
            DEFAULT_COUNTRY_VH else COUNTRY_VH

    override fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): VH {
        // Any type other than COUNTRY_VH gets the highlighted holder.
        return if (viewType == COUNTRY_VH) VH(parent)
        else DefaultVH(parent)

    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val currentCountry = countryCodes[position]
        holder.tvFlag.text = currentCountry.icon
        holder.tvName.text = currentCountry.name
        holder.tvNumber.text = "+${currentCountry.phoneCode}"
        // The listener is replaced on each bind, so a recycled row reports the country it now
        // shows.
        holder.itemView.setOnClickListener {
            OnSelectCountry.invoke(currentCountry.phoneCode, currentCountry.icon)
        }
    }

    fun filter(charText: String) {
        // Lowercases the query and drops one leading plus, so "+44" is matched as "44" against
        // phone codes.
        val formattedText =
            when {
                charText.lowercase(Locale.getDefault())
                    .startsWith("+") -> charText.lowercase(Locale.getDefault()).drop(1)
                else -> charText.lowercase(Locale.getDefault())
            }
        countryCodes.clear()
        // An empty query, or one that isValid rejects, restores the whole list.
        if (formattedText.isNotEmpty() && isValid(formattedText)) {
            fullCountryCodes.forEach {
                // Prefix match on name, name code or phone code; a query of "4" keeps every
                // country whose phone code starts with 4.
                if (it.name.lowercase(Locale.getDefault())
                        .startsWith(formattedText)
                        ||
                            it.nameCode.lowercase(Locale.getDefault()).startsWith(formattedText)
                        ||
                            it.phoneCode.lowercase(Locale.getDefault())
                                .startsWith(formattedText)
                ) {
                    countryCodes.add(it)
                }
            }
        } else {
            countryCodes.addAll(fullCountryCodes)
        }
        // Any number of rows may have changed, so every row is redrawn.
        notifyDataSetChanged()
    }

    companion object {
        const val COUNTRY_VH = 0
        const val DEFAULT_COUNTRY_VH = 1
    }
}
