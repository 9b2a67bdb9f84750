/*
 * Backs a RecyclerView list of FormFieldItem rows. getItemViewType maps each item's FormType to a
 * number, and onCreateViewHolderWithStyle turns that number into a holder that is styled once,
 * when it is created. onBindViewHolder passes the item and this adapter to the holder, which reads
 * the lazy styles and calls onClick.
 */
package com.ts.sdk.ui.quickstart.form.account

import android.view.ViewGroup
import com.ts.mobile.sdk.UIStyle
import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle

open class AccountAdapter(
    override val styleBundle: StyleBundle,
    val list: List<FormFieldItem>,
    val onClick: (FormFieldItem) -> Unit
) : AdapterWithStyleBundle<AccountVH>(styleBundle) {

    /**
     * Each style is looked up on first access and then reused for as long as the adapter lives.
     */
    internal val rowStyle: UIStyle by lazy { getRowStyle("body") }

    internal val highlightedStyle: UIStyle by lazy { getRowStyle("body", "highlighted") }

    internal val iconHighlightedStyle: UIStyle by lazy { getRowStyle("icon", "highlighted") }

    internal val btnStyle: UIStyle by lazy { getRowStyle("button") }

    override fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): AccountVH {
        val vh = when (viewType) {
            1 -> AccountButtonVH(parent)
            2 -> AccountSwitchVH(parent)
            // Type 4, from FormType.OTHER, and any other number fall into else, so they render as
            // buttons.
            3 -> AccountSeparatorVH(parent)
            else -> AccountButtonVH(parent)
        }
        vh.applyStyleBundle(this)
        return vh
    }

    override fun getItemViewType(position: Int): Int {
        return list[position].type?.let { formType ->
            when (formType) {
                FormType.BUTTON -> 1
                FormType.TOGGLE -> 2
                FormType.SEPARATOR -> 3
                FormType.OTHER -> 4
            }
        } ?: 1
    }

    override fun getItemCount(): Int = list.count()

    override fun onBindViewHolder(h: AccountVH, position: Int) {
        h.updateVH(list[position], this)
    }

}
