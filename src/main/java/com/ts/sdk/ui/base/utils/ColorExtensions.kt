/*
 * Resolves colors from resources and theme attributes for contexts, views, activities and
 * fragments, and builds new ARGB colors by changing the alpha or blending channels toward white or
 * black. Theme lookups go through resolveThemeAttr, and the TypedValue it returns is then read
 * either as a resource id or as a literal color.
 */
package com.ts.sdk.ui.base.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import kotlin.math.roundToInt

import timber.log.Timber

@ColorInt
fun Context.getColorHex(@ColorRes color: Int): Int {
    return ContextCompat.getColor(this, color)
}

@ColorInt
private fun Context.getColorAttrFromContext(@AttrRes color: Int): Int {
    val attrResource = this.resolveThemeAttr(color)
    // A literal color attribute has no resource id; its value is the color itself.
    return if (attrResource.resourceId != 0) {
        ContextCompat.getColor(this, attrResource.resourceId)
    } else {
        attrResource.data
    }
}

@ColorInt
fun Activity.getColorAttr(@AttrRes color: Int) = getColorAttrFromContext(color)

@ColorInt
fun View.getColorAttr(@AttrRes color: Int) = this.context.getColorAttrFromContext(color)

/**
 * Takes the context from the fragment's view, else from the activity window's decor view, else
 * from the focused view of a DialogFragment's dialog. The last step casts and asserts non-null, so
 * it throws if none of these is available.
 */
@ColorInt
fun Fragment.getColorAttr(@AttrRes color: Int) =
    (this.view
        ?: this.activity?.window?.decorView
        ?: (this as DialogFragment).dialog
            ?.currentFocus!!).context.getColorAttrFromContext(color)

fun Context.resolveThemeAttr(@AttrRes attrRes: Int): TypedValue {
    val theme = this.theme
    val typedValue = TypedValue()

    // Passing true resolves references, so an attribute that points at a color resource yields its
    // resourceId.
    theme.resolveAttribute(attrRes, typedValue, true)
    return typedValue
}

// 0.0 - 1.0, e.g.
// Color.GRAY.opaque(0.75)
@ColorInt
fun @receiver:ColorInt Int.opaque(opacity: Double): Int {
    // Alpha is the opacity scaled to 0..255 and rounded, so 0.75 gives 191. The RGB channels are
    // kept and the original alpha is dropped.
    val color = Color.argb(
        (255 * opacity).roundToInt(),
        Color.red(this),
        Color.green(this),
        Color.blue(this)
    )
    Timber.i("opaque() from color $this to color $color")
    return color
}

fun Any.opaque(@ColorInt color: Int, opacity: Double): Int {
    val argb = Color.argb(
        (255 * opacity).roundToInt(),
        Color.red(color),
        Color.green(color),
        Color.blue(color)
    )
    Timber.i("opaque() from color $color to color $argb")
    return argb
}


// Moves each RGB channel towards white by [fraction], keeping the alpha.
fun Any.lighten(@ColorInt color: Int, fraction: Double): Int {
    // For example, channel 100 with fraction 0.5 becomes 100 + 155 * 0.5 = 177.5, which rounds to
    // 178.
    val lightenColor = { channel: Int, factor: Double ->
        (channel + (255 - channel) * factor).roundToInt()
    }
    val alpha = Color.alpha(color)
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    val rr = lightenColor(red, fraction)
    val rg = lightenColor(green, fraction)
    val rb = lightenColor(blue, fraction)
    return Color.argb(alpha, rr, rg, rb)
}

// Moves each RGB channel towards black by [fraction], keeping the alpha.
fun Any.darken(@ColorInt color: Int, fraction: Double): Int {
    // For example, channel 200 with fraction 0.25 becomes 200 * 0.75 = 150, and a fraction of 1
    // gives black.
    val darkenColor = { channel: Int, factor: Double ->
        (channel * (1 - factor)).roundToInt()
    }
    val alpha = Color.alpha(color)
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    val rr = darkenColor(red, fraction)
    val rg = darkenColor(green, fraction)
    val rb = darkenColor(blue, fraction)
    return Color.argb(alpha, rr, rg, rb)
}
