/*
 * Applies UIStyle colors to Android widgets and must run on the UI thread. Each color is read
 * through the parsed-color extension properties, so a missing or malformed hex value becomes
 * transparent, or is skipped where the OrNull form is used. Plain views get a single background
 * tint. Text, edit and text-input fields get ColorStateLists that choose the error, focused or
 * default color from the view's state flags. applyStyleToTextInput ends by clearing styledError
 * and selection, so the focused and default rows apply until the caller changes those flags.
 */
package com.ts.sdk.ui.views.styles

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.ts.mobile.sdk.UIStyle
import kotlin.jvm.JvmOverloads
import timber.log.Timber

object UIStyleUtils {

    @UiThread
    fun applyStyleToTabLayout(view: TabLayout, style: UIStyle) {
        val color = style.backgroundColorHex
        // The tab strip is taken to be the layout's first child, and the cast throws if that child
        // is not a LinearLayout.
        val tabStrip = view.getChildAt(0) as LinearLayout
        view.setBackgroundColor(color)
        tabStrip.setBackgroundColor(color)
    }


    @UiThread
    fun applyStyleToView(view: View, style: UIStyle): Int {
        val color = style.backgroundColorHex
        // Only an existing, visible background is tinted; without one nothing is drawn
        // differently, but the color is still returned.
        if (view.background != null && view.background.isVisible)
            DrawableCompat.setTint(
                    view.background,
                    color
            )

        return color
    }

    @UiThread
    fun applyStyleToTextView(view: TextView, style: UIStyle) {
        val color = style.tintColorHex
        view.setTextColor(color)

        // compoundDrawables always has four slots, and empty slots are null and skipped.
        for (dr in view.compoundDrawables)
            dr?.let { DrawableCompat.setTint(it, color) }

        // The background takes the background color, while the text, hint and drawables share the
        // tint color.
        applyStyleToView(view, style)
        view.setHintTextColor(color)
    }

    @UiThread
    fun applyTintStyleToTextView(textView: TextView, defaultStyle: UIStyle, disabledStyle: UIStyle) {
        val color = defaultStyle.tintColorHex
        val disabledColor = disabledStyle.tintColorHex

        // A ColorStateList uses the first row that matches, so the disabled row (-state_enabled)
        // must come before the empty catch-all row.
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf()
        )

        val colors = intArrayOf(
                disabledColor,
                color
        )

        textView.setTextColor(ColorStateList(states, colors))
    }

    @UiThread
    fun applyStyleToTextView(textView: TextView, defaultStyle: UIStyle, disabledStyle: UIStyle) {
        applyTintStyleToTextView(textView, defaultStyle, disabledStyle)

        // The background changes only when a parseable background color exists, unlike
        // applyStyleToView, which falls back to transparent.
        val backgroundColor = defaultStyle.backgroundColorHexOrNull
        if (backgroundColor != null)
            textView.setBackgroundColor(backgroundColor)
    }

    @UiThread
    @JvmOverloads
    fun applyStyleToTextInput(
            layout: TextInputLayout,
            inputDefault: UIStyle,
            inputFocused: UIStyle,
            inputError: UIStyle,
            iconDefault: UIStyle? = null,
            iconFocused: UIStyle? = null,
            iconError: UIStyle? = null) {

        with (layout) {
            // The text color is always the focused tint; a layout without an EditText only logs
            // and still gets the hint and icon lists below.
            if (editText != null)
                editText!!.setTextColor(inputFocused.tintColorHex) else Timber.e("No ET for layout")
        }

        // A non-activated layout shows the error line color, otherwise focus picks the focused
        // color, else the default. Because styledError maps to !isActivated, the error state means
        // isActivated == false.
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_activated),
                intArrayOf(android.R.attr.state_focused),
                intArrayOf() // default color
        )
        val colors = intArrayOf(
                inputError.lineColorHex,
                inputFocused.lineColorHex,
                inputDefault.lineColorHex
        )

        val stateList = ColorStateList(states, colors)

        (layout.editText as? AppCompatEditText)?.supportBackgroundTintList = stateList
        layout.defaultHintTextColor = stateList

        // Icon colors are applied only when all three icon styles are given, and this list keys
        // the focused color on state_selected rather than state_focused.
        if (iconDefault != null && iconError != null && iconFocused != null) {
            val stateListIcon = ColorStateList(
                    arrayOf(
                            intArrayOf(-android.R.attr.state_activated),
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf()

                    ),
                    intArrayOf(
                            iconError.tintColorHex,
                            iconFocused.tintColorHex,
                            iconDefault.tintColorHex
                    )
            )

            with (layout) {
                setPasswordVisibilityToggleTintList(stateListIcon)
                defaultHintTextColor = stateList
                hintTextColor = stateList
            }
        }

        // styledError = false sets isActivated = true, so the error row of every list no longer
        // matches.
        layout.styledError = false
        layout.isSelected = false
    }

    @UiThread
    @JvmOverloads
    fun applyStyleToEditText(
            editText: EditText,
            inputDefault: UIStyle,
            inputDisabled: UIStyle,
            inputFocused: UIStyle) {

        // The focused state uses the focused line color and every other state the disabled line
        // color; inputDefault only affects the text.
        val states = arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf())
        val colors = intArrayOf(inputFocused.lineColorHex, inputDisabled.lineColorHex)
        editText.backgroundTintList = ColorStateList(states, colors)

        // The text uses the default tint while activated, and the disabled tint otherwise.
        val states2 = arrayOf(intArrayOf(android.R.attr.state_activated), intArrayOf())
        val colors2 = intArrayOf(inputDefault.tintColorHex, inputDisabled.tintColorHex)
        editText.setTextColor(ColorStateList(states2, colors2))

        editText.isSelected = false
    }

    @UiThread
    @JvmOverloads
    fun applyStyleToProgressBar(progressBar: ProgressBar, style: UIStyle?) {
        // A null style leaves the drawable untouched; SRC_IN keeps the drawable's shape and
        // replaces its color.
        if (style != null) {
            progressBar.indeterminateDrawable.setColorFilter(style.tintColorHex, PorterDuff.Mode.SRC_IN)
        }
    }

    @UiThread
    fun setErrorTextColor(textInputLayout: TextInputLayout, color: Int) {
        try {
            // Reflection reaches the private error TextView and its current-color field; a missing
            // field or failed cast is caught and printed before anything is set.
            val fErrorView = TextInputLayout::class.java.getDeclaredField("mErrorView")

            fErrorView.isAccessible = true
            val mErrorView = fErrorView.get(textInputLayout) as TextView

            val fCurTextColor = TextView::class.java.getDeclaredField("mCurTextColor")
            fCurTextColor.isAccessible = true
            fCurTextColor.set(mErrorView, color)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
