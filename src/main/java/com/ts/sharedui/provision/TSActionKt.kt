/*
 * Builds an android.resource URI string from a drawable ID; Java callers reach it through
 * TSActionKt.
 */
@file:JvmName("TSActionKt")

package com.ts.sharedui.provision

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.annotation.DrawableRes

fun drawableToUri(context: Context, @DrawableRes resId: Int): String {
    val resources: Resources = context.resources
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE
            + "://" + resources.getResourcePackageName(resId)
            + "/" + resources.getResourceTypeName(resId)
            + "/" + resources.getResourceEntryName(resId)
    ).toString()
}
