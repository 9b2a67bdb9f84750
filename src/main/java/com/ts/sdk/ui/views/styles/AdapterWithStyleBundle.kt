/*
 * Base RecyclerView adapter holding a StyleBundle; each view holder it creates is styled from the
 * adapter right after construction.
 */
package com.ts.sdk.ui.views.styles

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

@OptIn(UIHandler::class)
abstract class AdapterWithStyleBundle<VH>(override val styleBundle: StyleBundle) : RecyclerView.Adapter<VH>(), IAdapterWithStyleBundle where VH : RecyclerView.ViewHolder, VH: IViewHolderWithStyleBundle<*> {
    @OptIn(UIHandler::class)
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = this.onCreateViewHolderWithStyle(parent, viewType).also {
        // Passes the adapter itself; the holder casts it to its declared adapter type.
        it.apply(this@AdapterWithStyleBundle)
    }

    @OptIn(UIHandler::class)
    abstract fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): VH
}
