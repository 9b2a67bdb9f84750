/*
 * Gives adapters the UI context and screen of their StyleBundle, and resolves row styles through
 * that context.
 */
package com.ts.sdk.ui.views.styles

import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.UIStyle
import com.ts.sdk.ui.uihandler.DefaultUIScreen

interface IAdapterWithStyleBundle {
    val styleBundle: StyleBundle

    @OptIn(UIHandler::class)
    val uiContext: UIContext
        get() = styleBundle.uiContext
    @OptIn(UIHandler::class)
    val screenName: DefaultUIScreen
        get() = styleBundle.screenName

    @OptIn(UIHandler::class)
    fun getRowStyle(vararg styles: String): UIStyle {
        // The style names are copied into a mutable list next to the bundle; with no names, the
        // list is empty.
        val styleAttributes = UIStyleAttributes(
            styleBundle,
            styles.toMutableList()
        )

        return this.uiContext.getStyle(
            styleAttributes,
            arrayOf("row")
        )
    }
}
