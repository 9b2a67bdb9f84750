package com.ts.sdk.ui.base

import com.ts.mobile.sdk.TSColor
import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.UIStyle

import java.io.Serializable

/**
 * A [UIContext] with no texts and no styles, for screens that have no journey's context: every
 * text falls back to its default and every colour is unset.
 */
class UIContextSerializable : UIContext, Serializable {

    override fun getStyle(tags: List<String>): UIStyle = EmptyStyle

    override fun formatString(key: String, args: List<String>): String? = null

    override fun getString(key: String): String? = null

    private object EmptyStyle : UIStyle, Serializable {
        override fun getFontBold(): Boolean? = null
        override fun getMaskInput(): Boolean? = null
        override fun getBackgroundColor(): TSColor? = null
        override fun getFontName(): String? = null
        override fun getFontSize(): Int? = null
        override fun getIconColor(): TSColor? = null
        override fun getImageUrl(): String? = null
        override fun getLineColor(): TSColor? = null
        override fun getTintColor(): TSColor? = null
    }
}
