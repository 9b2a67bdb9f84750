/*
 * Holds one button row for OptionsRecyclerAdapter and styles it with the adapter's UI context and
 * style bundle under the popup tag.
 */
package com.ts.sdk.ui.views.base

import android.view.ViewGroup
import android.widget.Button
import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle
import com.ts.sdk.ui.views.styles.applyStyleToButtons

class VH(parent:ViewGroup) : ViewHolderWithStyleBundle<OptionsRecyclerAdapter>(parent, R.layout.ts_uihandler_dialog_item) {

        /**
         * The item layout's root view must be a Button, or this cast throws.
         */
        val btn : Button
            get() =itemView as Button

        override fun applyStyleBundle(adapter: OptionsRecyclerAdapter) {
            adapter.uiContext.applyStyleToButtons(UIStyleAttributes(adapter.styleBundle, "popup"), btn)
        }

    }
