/*
 * Describes a menu entry whose label and icon share one generic type, and by default loads that
 * icon into an ImageView through Glide.
 */
package com.ts.sharedui.provision

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

interface TSMenu<Type> {
    val label: Type
    val icon: Type

    /**
     * Glide loads whatever model icon holds; the image is center-cropped, cached on disk in every
     * form, and the placeholder is shown until it arrives.
     */
    fun displayImage(iv: ImageView, @DrawableRes placeholder: Int) {
        Glide.with(iv.context).load(this.icon)
                .apply(
                    RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(placeholder)
                )
                .into(iv)
    }

}
