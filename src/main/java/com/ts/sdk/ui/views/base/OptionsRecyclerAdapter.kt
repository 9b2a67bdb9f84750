/*
 * Shows one item per string in btns and sets each holder's btn text to that string. A click on it
 * calls onClickListener with that string and the position captured at bind time. Styling is
 * handled through the bundle passed to the base adapter.
 */
package com.ts.sdk.ui.views.base

import android.view.ViewGroup
import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle

class OptionsRecyclerAdapter(
        styleBundle: StyleBundle,
        protected val btns: List<String>,
        protected val onClickListener: (text: String, index: Int) -> Unit ):
    AdapterWithStyleBundle<VH>(styleBundle) {

    override fun getItemCount(): Int {
        return btns.size
    }

    override fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): VH {
        return VH(parent)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val btn = btns[position]
        holder.btn.text = btn
        holder.btn.setOnClickListener {
            onClickListener(btn, position)
        }
    }
}
