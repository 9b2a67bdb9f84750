/*
 * Extension properties turn a UIStyle's tint, background and line colors into Android color ints.
 * One set returns null when a color is absent or unparseable, and the other returns transparent.
 * Alongside them are a hex formatter and an error flag mapped onto TextInputLayout's activated
 * state.
 */
package com.ts.sdk.ui.views.styles

import android.graphics.Color
import androidx.annotation.ColorInt
import com.google.android.material.textfield.TextInputLayout
import com.ts.mobile.sdk.TSColor
import com.ts.mobile.sdk.UIStyle

@get:ColorInt
val UIStyle.tintColorHexOrNull: Int? get() = try { Color.parseColor(this.tintColor!!.hexValue) } catch (e: Exception) { null }

@get:ColorInt
val UIStyle.backgroundColorHexOrNull: Int? get() = try { Color.parseColor(this.backgroundColor!!.hexValue) } catch (e: Exception) { null }

@get:ColorInt
val UIStyle.lineColorHexOrNull: Int? get() = try { Color.parseColor(this.lineColor!!.hexValue) } catch (e: Exception) { null }

@ColorInt
private fun getDefaultColor(): Int {
    return Color.TRANSPARENT
}

/**
 * For example, a tint of "#FF0000" yields 0xFFFF0000, while a null tintColor throws at !! and
 * falls back to transparent.
 */
@get:ColorInt
val UIStyle.tintColorHex get() = try { Color.parseColor(this.tintColor!!.hexValue) } catch (e: Exception) { getDefaultColor() }

@get:ColorInt
val UIStyle.backgroundColorHex get() = try { Color.parseColor(this.backgroundColor!!.hexValue) } catch (e: Exception) { getDefaultColor() }

@get:ColorInt
val UIStyle.lineColorHex get() = try { Color.parseColor(this.lineColor!!.hexValue) } catch (e: Exception) { getDefaultColor() }

fun TSColor.parseColor(@ColorInt colorInt: Int): String? {
    // Masking with 0xFFFFFF drops alpha, so 0x80FF0000 formats as "#FF0000".
    return String.format("#%06X", 0xFFFFFF and colorInt)
}

var TextInputLayout.styledError: Boolean
    get() = !isActivated
    set(value) {
        isActivated = !value
    }
