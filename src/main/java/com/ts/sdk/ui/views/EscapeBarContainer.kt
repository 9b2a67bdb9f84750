package com.ts.sdk.ui.views

import android.view.View
import android.view.ViewGroup
import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.TSBrandingApplierWithStyle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.getStyle

class EscapeBarContainer : TSBrandingApplierWithStyle {
  private var escapeContainer: View? = null
  private var escapeOptionsBar: EscapeOptionsBar? = null

  override lateinit var styleBundle: StyleBundle

  /**
   * The container only supplies the Context; the bar is not added to it. Each call with escape
   * options replaces the bar that applyStyleBundle later styles; without any, no bar is made.
   */
  fun create(
    container: ViewGroup,
    escapeOptions: List<ActionEscapeOption>?,
    escapeOptionSelectedListener: EscapeOptionsBar.EscapeOptionSelectedListener
  ): View? {
    if (escapeOptions?.isNotEmpty() == true)

        escapeOptionsBar = EscapeOptionsBar(container.context).apply {
          this.escapeOptions = escapeOptions
          this.escapeOptionSelectedListener = escapeOptionSelectedListener
        }

    return escapeOptionsBar
  }

  /**
   * The container colour comes from the "body" style, while the bar styles itself from the screen
   * name. Views not yet created are skipped.
   */
  override fun applyStyleBundle(styleBundle: StyleBundle, optionalTags: List<String>?) {
    super.applyStyleBundle(styleBundle, optionalTags)

    val uiStyle = uiContext.getStyle(
      UIStyleAttributes(styleBundle, "body"), arrayOf()
    )

    escapeContainer?.setBackgroundColor(uiStyle.backgroundColorHex)
    escapeOptionsBar?.applyStyle(uiContext, styleBundle.screenName)
  }
}
