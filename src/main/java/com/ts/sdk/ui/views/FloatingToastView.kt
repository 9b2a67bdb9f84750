package com.ts.sdk.ui.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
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
 * Represents a floating toast view that displays a text message with styling.
 *
 * This class extends `TextView` and implements the `TSBrandingApplierWithStyle` interface to provide styling functionality.
 *
 * It displays a text message with a specific style applied to it.
 *
 */
class FloatingToastView : TextView, TSBrandingApplierWithStyle {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    override lateinit var styleBundle: StyleBundle


    /**
     * Runs from every constructor; the layout params below take effect only under a RelativeLayout
     * parent.
     */
    private fun init(context: Context) {
        gravity = 4
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Pins the toast to the parent's bottom edge, inset by ts_default_padding_medium on the
        // left, right and bottom, with no top margin.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        val margin = context.resources.getDimensionPixelSize(R.dimen.ts_default_padding_medium)
        lp.setMargins(margin, 0, margin, margin)
        layoutParams = lp

        if (isShown) {
            visibility = INVISIBLE
        }
    }

    override fun applyStyleBundle(styleBundle: StyleBundle, optionalTags: List<String>?) {
        super.applyStyleBundle(styleBundle, optionalTags)
        // The "toast" tag is appended to a copy, so the given list is left as it is
        val tags = optionalTags?.toMutableList() ?: mutableListOf()
        tags.add("toast")

        val style =
            uiContext.getStyle(UIStyleAttributes(styleBundle, tags), arrayOf())
        val background = context.getDrawableCompat(R.drawable.ts_bg_toast) as GradientDrawable
        // Mutating first gives this view its own drawable state, so setColor does not recolor
        // other views using ts_bg_toast.
        background.mutate()
        background.setColor(style.backgroundColorHex)
        setBackground(background)
        setTextColor(style.tintColorHex)
    }

    /**
     * Sets the text to be displayed in the floating toast view.
     *
     * This method overrides the setText method of the superclass (`TextView`) to update the text displayed in the floating toast view.
     * It also handles the visibility of the toast view based on whether the provided text is null or blank.
     * If the text is null or blank, the toast view is hidden. Otherwise, it is made visible and the text is set.
     *
     * @param text The text to be displayed in the toast view.
     * @param type The buffer type of the text.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        // Blank text, such as only spaces, counts as no text and hides the toast; INVISIBLE keeps
        // its layout space, unlike GONE.
        if(text.isNullOrBlank()) {
            super.setText(null, type) //clear
            visibility = View.INVISIBLE
        } else {
            super.setText(text, type)
            // Setting non-blank text is the only place in this class that makes the toast visible.
            visibility = View.VISIBLE
        }
    }
}
