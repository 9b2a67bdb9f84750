/*
 * Branding variant that stores a whole StyleBundle and derives its UI context from it.
 */
package com.ts.sdk.ui.views.styles

import com.ts.mobile.sdk.UIContext

interface TSBrandingApplierWithStyle: TSBranding {
    var styleBundle: StyleBundle
    @OptIn(UIHandler::class)
    override val uiContext: UIContext
        get() {
            return styleBundle.uiContext
        }

    @OptIn(UIHandler::class)
    fun applyStyleBundle(
        styleBundle: StyleBundle,
        optionalTags: List<String>? = null
    ) {
        // optionalTags is ignored; storing the bundle also changes what uiContext returns.
        this.styleBundle = styleBundle
    }
}
