/*
 * A small bold label that shows the localized default tag. Each constructor sets its padding, text
 * size and typeface, and every one passes R.style.ts_Text_Bold to the superclass. The styleBundle
 * property must be assigned before use. applyStyleBundle then looks up a style that adds a
 * "default_tag" tag and uses it for the text colour and a rounded background.
 */
package com.ts.sdk.ui.views

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ts.sdk.ui.R
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.TSBrandingApplierWithStyle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.tintColorHex

/** [TextView] which can be styled to show the [R.string.ts_gen_default] tag. */
class DefaultTagTextView : TextView, TSBrandingApplierWithStyle {
  constructor(context: Context?) : super(context, null, R.style.ts_Text_Bold) {
    val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.ts_padding00)

    // Vertical padding is half the horizontal padding. For example, 8px horizontal gives padding
    // of 8, 4, 8, 4.
    val paddingVertical = paddingHorizontal / 2
    setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

    // TextView.setTextSize(float) treats this value as sp.
    textSize = 10f

    setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, R.style.ts_Text_Bold) {
    val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.ts_padding00)

    val paddingVertical = paddingHorizontal / 2
    setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

    textSize = 10f

    setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
  }

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    R.style.ts_Text_Bold
  ) {
    val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.ts_padding00)

    val paddingVertical = paddingHorizontal / 2
    setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

    textSize = 10f

    setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
  }

  override lateinit var styleBundle: StyleBundle

  override fun applyStyleBundle(styleBundle: StyleBundle, optionalTags: List<String>?) {
    super.applyStyleBundle(styleBundle, optionalTags)

    text = formatString(
      uiContext,
      R.string.ts_gen_default
    )

    // Builds a new list, so the caller's list is left unchanged. For example, null becomes
    // ["default_tag"], and ["dark"] becomes ["dark", "default_tag"].
    val combinedOptionalTags = (optionalTags?.toMutableList() ?: mutableListOf()).also {
      it.add("default_tag")
    }

    val tagStyle = uiContext.getStyle(
      UIStyleAttributes(styleBundle, combinedOptionalTags), arrayOf()
    )

    setTextColor(tagStyle.tintColorHex)

    // mutate() lets setColor change only this copy, not other views that use the same drawable.
    // The !! and the cast throw if the resource is missing or is not a GradientDrawable.
    val d = ContextCompat.getDrawable(context, R.drawable.ts_btn_green)!!.mutate() as GradientDrawable
    d.setColor(tagStyle.backgroundColorHex)
    background = d
  }
}
