/*
 * Shows a titled card whose inner RecyclerView lists the group's child forms through a nested
 * DynamicFormAdapter. applyStyleBundle must run before set, because set reads the lateinit adapter
 * stored there for its style bundle and view model. Each set installs a fresh layout manager and
 * adapter built from item.actions.
 */
package com.ts.mobile.plugins.form.settings.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.data.FormGroupData
import com.ts.sdk.ui.views.styles.tintColorHex

class GroupDynamicViewHolder(parent: ViewGroup) : BaseDynamicViewHolder<FormGroupData>(
    parent,
    LayoutInflater.from(parent.context).inflate(R.layout.ts_plugin_dynamic_form_item_group, parent, false)
) {


    var rv: RecyclerView = itemView.findViewById(R.id.rv)
    var tv: TextView = itemView.findViewById(R.id.ts_plugin_dynamic_form_item_tv)
    var cv: CardView = itemView.findViewById(R.id.ts_plugin_dynamic_form_item_cv)

    init {
        // Enable nested scrolling for the inner list.
        ViewCompat.setNestedScrollingEnabled(rv, true)
    }

    /**
     * Assigned only in applyStyleBundle. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: DynamicFormAdapter

    override fun applyStyleBundle(adapter: DynamicFormAdapter) {
        super.applyStyleBundle(adapter)
        this.adapter = adapter
        tv.setTextColor(adapter.titleStyle.tintColorHex)
    }

    override fun set(item: FormGroupData) {
        super.set(item)
        // Child rows go through the same type mapping, so a child GROUP entry creates another
        // nested group.
        rv.layoutManager = LinearLayoutManager(rv.context)

        rv.adapter = DynamicFormAdapter(item.actions, adapter.styleBundle, adapter.vm)

        // A group with an empty name hides its title instead of showing blank text.
        if (item.name.isEmpty()) tv.visibility = View.GONE
        else tv.text = item.name
    }
}
