/*
 * A base RecyclerView holder, built either from an existing view or by inflating a layout resource
 * into the parent without attaching it.
 */
package com.ts.sdk.ui.views.styles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ViewHolderWithStyleBundle<Parent : IAdapterWithStyleBundle>(itemView: View) : RecyclerView.ViewHolder(itemView), IViewHolderWithStyleBundle<Parent> {
    constructor(parent: ViewGroup, layout: Int) :
            this(
                    LayoutInflater.from(parent.context).inflate(layout, parent, false)
            )
}
