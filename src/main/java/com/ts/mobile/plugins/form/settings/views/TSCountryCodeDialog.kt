/*
 * Shows a searchable list of country codes in a dialog and hands the chosen prefix and icon back
 * to the caller. onCreate inflates the layout and wires the list to a CountriesRecyclerAdapter. It
 * also sets up the search field, the localized title and the cancel button. It then tints the
 * title, button, underline and separator with the "highlighted" style. Each keystroke in the
 * search field goes through onQueryTextChange to the adapter's filter. The views are lateinit, so
 * the query callbacks depend on onCreate having run first.
 */
package com.ts.mobile.plugins.form.settings.views

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.session.TSDynamicFormViewModel
import com.ts.sdk.ui.base.utils.CountryCode
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.base.BaseDialog
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyTintStyleToView
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.tintColorHex

/**
 * defaultCountryCode may be null and is passed to the adapter unchanged. OnSelectCountry is only
 * reached through the adapter's selection callback.
 */
internal class TSCountryCodeDialog(
    context: Context,
    private val countryCodes: List<CountryCode>,
    override val vm: TSDynamicFormViewModel,
    private val defaultCountryCode: String?,
    private val OnSelectCountry: (prefix: String, icon: String) -> Unit,
) : BaseDialog(context), SearchView.OnQueryTextListener {

    override val screenName: DefaultUIScreens = DefaultUIScreens.PLUGIN_DYNAMIC_FORM

    private lateinit var rvCountries : androidx.recyclerview.widget.RecyclerView
    private lateinit var countriesAdapter: CountriesRecyclerAdapter
    private lateinit var searchView: androidx.appcompat.widget.SearchView
    private lateinit var btnCancel : Button
    private lateinit var tvTitle : TextView
    private lateinit var viewUnderLine : View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ts_plugin_dynamic_form_country_code_dialog)
        // The non-null assertion relies on the dialog having a window by the time onCreate runs.
        window!!.setBackgroundDrawableResource(R.drawable.ts_base_dialog)

        rvCountries = findViewById(R.id.country_code_picker_recycler)
        // A vertical LinearLayoutManager is set before the adapter so the rows can be laid out as
        // a list.
        rvCountries.layoutManager = LinearLayoutManager(context)


        // The wrapped callback dismisses the dialog first and then forwards the same prefix and
        // icon to the caller's callback.
        countriesAdapter = CountriesRecyclerAdapter(
            styleBundle = styleBundle,
            fullCountryCodes = countryCodes,
            defaultCountryCode = defaultCountryCode,
            OnSelectCountry = {prefix, icon ->
                dismiss()
                OnSelectCountry(prefix, icon)
            }
        )
        rvCountries.adapter = countriesAdapter

        searchView = findViewById(R.id.country_code_picker_search_view)
        searchView.apply {
            setOnQueryTextListener(this@TSCountryCodeDialog)
            // A click anywhere on the search view expands it for typing, not only a click on its
            // icon.
            setOnClickListener {
                setIconified(false)
            }
        }

        viewUnderLine = findViewById(R.id.country_code_picker_search_view_underline)

        tvTitle = findViewById(R.id.country_code_picker_search_view_title)
        tvTitle.apply {
            text = formatString(
                uiContext = styleBundle.uiContext,
                stringId = R.string.ts_plugin_dynamic_form_item_phone_prefix_dialog_title
            )
        }

        btnCancel = findViewById(R.id.country_code_picker_btn)
        btnCancel.apply {
            text = formatString(
                uiContext = styleBundle.uiContext,
                stringId = R.string.ts_plugin_dynamic_form_item_cta_cancel
            )
            setOnClickListener {
                dismiss()
            }
        }

        // A single style object serves both lookups; copyWithTags derives the "highlighted"
        // variant each time.
        val style = UIStyleAttributes(styleBundle)
        // The tint color of the highlighted style becomes the background of both the search
        // underline and the list separator, so the two always match.
        styleBundle.uiContext.getStyle(style.copyWithTags("highlighted"), arrayOf()).tintColorHex.let {
            viewUnderLine.setBackgroundColor(it)
            findViewById<View>(R.id.country_code_picker_separator).setBackgroundColor(it)
        }
        styleBundle.uiContext.applyTintStyleToView(
            style.copyWithTags("highlighted"),
            tvTitle,btnCancel
        )


    }

    /**
     * Submit is ignored and returns false, because filtering already happens on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Every edit re-filters the list, including one that clears the text to empty. Returning false
     * leaves the search view's default handling in place.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        countriesAdapter.filter(newText)
        return false
    }
}
