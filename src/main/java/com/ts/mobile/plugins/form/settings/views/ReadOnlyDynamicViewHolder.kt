package com.ts.mobile.plugins.form.settings.views

import android.view.ViewGroup

/**
 * An item the user can read but not change: its name and value in a disabled field.
 */
class ReadOnlyDynamicViewHolder(parent: ViewGroup) : FieldDynamicViewHolder(parent) {

    override val shouldTrackTextChanges: Boolean
        get() = false

    init {
        et.isEnabled = false
    }
}
