package com.ts.sdk.ui.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.getDrawableCompat
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.TSBrandingApplierWithStyle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.tintColorHex

/**
 * Represents a floating popup view that displays a message with styling.
 *
 * This class extends `LinearLayout` and implements the `TSBrandingApplierWithStyle` interface to provide styling functionality.
 * It displays a message with a specific style defined by a `StyleBundle` object.
 */
class FloatingPopupView : LinearLayout, TSBrandingApplierWithStyle {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }


    override lateinit var styleBundle: StyleBundle

    override fun applyStyleBundle(styleBundle: StyleBundle, optionalTags: List<String>?) {
        super.applyStyleBundle(styleBundle, optionalTags)
        // The "toast" tag is appended to a copy, so the given list is left as it is
        val tags = optionalTags?.toMutableList() ?: mutableListOf()
        tags.add("toast")

        val style =
            uiContext.getStyle(UIStyleAttributes(styleBundle, tags), arrayOf())
        val background = context.getDrawableCompat(R.drawable.ts_bg_message) as GradientDrawable
        // Mutating first gives this view its own drawable state, so setColor does not recolor
        // other views using ts_bg_message.
        background.mutate()
        background.setColor(style.backgroundColorHex)
        setBackground(background)
        tvMsg.setTextColor(style.tintColorHex)
    }

    protected lateinit var tvMsg: TextView

    /**
     * Runs from both constructors, so tvMsg is set before setMessage or applyStyleBundle can use
     * it.
     */
    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.ts_view_floating_popup, this, true)
        // With attachToRoot true, inflate returns this view, so the 0.8 alpha applies to the whole
        // popup.
        v.alpha = 0.8f
        tvMsg = v.findViewById(R.id.ts_view_tv_floating_message)
    }

    /**
     * Sets the message to be displayed in the floating popup view.
     *
     * This method sets the message to be displayed in the floating popup view by updating the text of the `TextView` element.
     * It takes a string parameter representing the message to be displayed.
     *
     * @param message The message to be displayed in the floating popup view.
     */
    fun setMessage(message: String) {
        tvMsg.text = message
    }

}
