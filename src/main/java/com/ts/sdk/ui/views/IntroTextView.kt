package com.ts.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.TSBrandingApplierWithStyle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToIntroTextView

/**
 * Text view that can be positive or negative.
 */
class IntroTextView : AppCompatTextView, TSBrandingApplierWithStyle {
  /** Text to reset to when `resetToDefaultText` is called */
  private var mDefaultText: String? = null

  override lateinit var styleBundle: StyleBundle

  /**
   * False whenever no default text was recorded, since the current text is never compared as null.
   */
  val isDefaultText: Boolean
    get() = text.toString() == mDefaultText

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?)
    : super(ContextThemeWrapper(context, R.style.ts_TransmitTheme_Toolbar_Intro), attrs) {
    init(context, attrs)
  }

  private fun init(context: Context, attrs: AttributeSet?) {
    val a = context.obtainStyledAttributes(
      attrs,
      R.styleable.ts_TextIntroView,
      0, 0)
    val defaultText = a.getString(R.styleable.ts_TextIntroView_ts_setDefaultText)
    val positiveText = a.getString(R.styleable.ts_TextIntroView_ts_setPositiveText)
    val negativeText = a.getString(R.styleable.ts_TextIntroView_ts_setNegativeText)
    // The attribute values are copied out first, because the TypedArray must not be read after
    // recycle.
    a.recycle()
    setDefaultColors()
    if (defaultText != null) {
      setDefaultText(defaultText)
    }
    // Positive text takes precedence over negative. Default text shown above is then replaced on
    // screen but still remembered for resetToDefaultText.
    if (positiveText != null)
      setPositiveText(positiveText)
    else if (negativeText != null)
      setNegativeText(negativeText)
    else
      text = " " // Single space, since empty text is ignored by setText
  }

  override fun applyStyleBundle(styleBundle: StyleBundle, optionalTags: List<String>?) {
    super.applyStyleBundle(styleBundle, optionalTags)
    val attrs = UIStyleAttributes(styleBundle, optionalTags?.toMutableList())

    uiContext.applyStyleToIntroTextView(attrs, this)
  }

  private fun setDefaultColors() {
    // Enabled state marks positive text, and disabled state marks negative text.
    isEnabled = true
  }

  fun show() {
    visibility = View.VISIBLE
  }

  fun hide() {
    visibility = View.GONE
  }

  /**
   * Set negative text in the toolbar.
   *
   * @param text The string resource ID to display.
   */
  fun setNegativeText(@StringRes text: Int) {
    val str = resources.getString(text)
    setNegativeText(str)
  }

  /**
   * Null or empty text is dropped, so this view cannot be cleared through setText. It also becomes
   * visible whenever text is accepted.
   */
  override fun setText(text: CharSequence?, type: TextView.BufferType?) {
    // Ignore null (or empty) input
    if (text == null || text.isEmpty()) {
      return
    }

    // Make view visible if it isn't visible already
    if (!isShown) {
      show()
    }

    super.setText(text, type)
    announceForAccessibility(text) // Reads out changes to users with accessibility services
  }

  /**
   * Set negative text in the toolbar.
   *
   * @param text The string to display.
   */
  fun setNegativeText(text: String) {
    // Negative state is signalled by disabling this view.
    isEnabled = false
    setText(text)
    lines()
  }

  /**
   * Set text view back to default text, or hide if not set.
   */
  fun resetToDefaultText() {
    // An empty default is hidden rather than passed to setText, which would ignore it and leave
    // the current text showing.
    if (mDefaultText == null || mDefaultText!!.isEmpty()) {
      hide()
    } else {
      setDefaultColors()
      setText(mDefaultText)
    }
  }

  /**
   * Show the given text and remember it as the default text.
   *
   * @param defValue The string resource ID of the default text.
   */
  fun setDefaultText(@StringRes defValue: Int) {
    val str = resources.getString(defValue)
    setDefaultText(str)
  }

  /**
   * Show the given text and remember it as the default text.
   *
   * @param defValue The default text.
   */
  fun setDefaultText(defValue: String) {
    setPositiveText(defValue)
    // Recorded even when empty, in which case the displayed text stays unchanged and a later reset
    // hides the view.
    mDefaultText = defValue
  }

  /**
   * Set positive text in the toolbar.
   *
   * @param defValue The string resource ID to display.
   */
  fun setPositiveText(@StringRes defValue: Int) {
    setPositiveText(resources.getString(defValue))
  }

  /**
   * Set positive text in the toolbar.
   *
   * @param defValue The string to display.
   */
  fun setPositiveText(defValue: String) {
    setDefaultColors()
    setText(defValue)
    lines()
  }

  fun lines() {

  }
}
