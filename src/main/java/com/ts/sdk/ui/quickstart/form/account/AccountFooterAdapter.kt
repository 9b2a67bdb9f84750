/*
 * Reuses AccountAdapter's list, styles and click handling but ignores viewType, so every footer
 * item becomes a footer button whatever its FormType.
 */
package com.ts.sdk.ui.quickstart.form.account

import android.view.ViewGroup
import com.ts.sdk.ui.views.styles.StyleBundle

class AccountFooterAdapter(
    styleBundle: StyleBundle,
    list: List<FormFieldItem>,
    onClick: (FormFieldItem) -> Unit
) : AccountAdapter(styleBundle, list, onClick) {

    override fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): AccountVH {
        val vh = AccountFooterButtonVH(parent)
        vh.applyStyleBundle(this)
        return vh
    }
}
