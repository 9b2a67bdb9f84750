/*
 * Thin receiver-style wrappers around ContextCompat, ImageViewCompat and DrawableCompat for
 * colors, permissions, drawables, the code cache directory and tints.
 */
package com.ts.sdk.ui.base.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import java.io.File

fun Context.getColorCompat(id: Int): Int {
    return ContextCompat.getColor(this, id)
}

fun Context.checkSelfPermissionCompat(permission: String): Int {
    return ContextCompat.checkSelfPermission(this, permission)
}

fun Context.getCodeCacheDirCompat(): File {
    return ContextCompat.getCodeCacheDir(this)
}

fun Context.getColorStateListCompat(id: Int): ColorStateList? {
    return ContextCompat.getColorStateList(this, id)
}

fun Context.getDrawableCompat(id: Int): Drawable? {
    return ContextCompat.getDrawable(this, id)
}

/**
 * Uses the item view's context, so a view holder can load drawables without a separate Context.
 */
fun RecyclerView.ViewHolder.getDrawableCompat(id: Int): Drawable? {
    return ContextCompat.getDrawable(this.itemView.context, id)
}

/**
 * A null color passes a null ColorStateList, which clears the tint; otherwise the single color
 * applies to every state.
 */
fun ImageView.setImageTintList(@ColorInt color: Int? = null) {
    val imageTintList = color?.let { ColorStateList.valueOf(it) }
    ImageViewCompat.setImageTintList(this, imageTintList)
}

/**
 * Follows the same rule for drawables: null removes the tint.
 */
fun Drawable.setDrawableTintList(@ColorInt color: Int? = null) {
    val imageTintList = color?.let { ColorStateList.valueOf(it) }
    DrawableCompat.setTintList(this, imageTintList)
}
