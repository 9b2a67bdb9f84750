package com.ts.sdk.ui.views.styles

import com.ts.mobile.sdk.UIContext

/**
 * Something styled from the [UIContext] of the journey that shows it.
 */
interface TSBranding {
    val uiContext: UIContext
}
