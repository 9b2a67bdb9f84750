/*
 * Branding applier that stores the UI context it receives.
 */
package com.ts.sdk.ui.views.styles

import com.ts.mobile.sdk.UIContext

/**
 * Custom TS Branding applier.
 *
 */
@Suppress("deprecation")
public interface TSBrandingApplier : TSBranding {

  override var uiContext: UIContext

  @OptIn(UIHandler::class)
  fun applyUIContext(uiContext: UIContext, screenName: String, optionalTags: List<String>?) {
    // screenName and optionalTags are ignored here; only the context is stored.
    this.uiContext = uiContext
  }
}
