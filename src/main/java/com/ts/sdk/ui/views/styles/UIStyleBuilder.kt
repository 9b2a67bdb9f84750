package com.ts.sdk.ui.views.styles

import android.widget.EditText
import android.widget.TextView
import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.UIStyle
import com.ts.sdk.ui.uihandler.TSDPolicyAction
import timber.log.Timber

/**
 * Builder class to generate visual styles for a given context.
 *
 * @property hasIcon defines if the style will be applied to a view with an icon or not.
 * @property isRow property used to add row tags to a UIStyle
 * @property styleNormal pre-configured [UIStyle] object for given tags, with 'normal' (active) state
 * @property styleDisabled pre-configured [UIStyle] object for given tags with 'disabled' state
 * @property styleFocused pre-configured [UIStyle] object for given tags with 'focus' active state
 * @property styleHighlighted pre-configured [UIStyle] object for a highlighted UI element
 * @property styleResourceNormal pre-configured [UIStyle] object for an image view with 'normal' (active) state
 * @property styleResourceFocused pre-configured [UIStyle] object for an image view with 'focus' (active) state
 * @property styleResourceError pre-configured [UIStyle] for an image view with 'error' state
 * @property styleError pre-configured [UIStyle] object for given tags with 'error' state
 * @property supportFocusAndErrorStates flag to also build the error and icon style instances
 */
class UIStyleBuilder(private val uiContext: UIContext) {

    var hasIcon = false
    var screenName: String? = null
    var isRow: Boolean = false
    var state: TSDPolicyAction? = null
    var tags: List<String>? = null
    var styleNormal: UIStyle? = null
    var styleFocused: UIStyle? = null
    var styleDisabled: UIStyle? = null
    var styleHighlighted: UIStyle? = null
    var styleResourceNormal: UIStyle? = null
    var styleResourceFocused: UIStyle? = null
    var styleResourceError: UIStyle? = null
    var styleError: UIStyle? = null
    var supportFocusAndErrorStates: Boolean = false

    /**
     * Get the tags configured for this [UIStyleBuilder] instance
     *
     * @return returns tags for the current context.
     */
    fun tags(): List<String> {
        // Base tags are built in a fixed order: screen name, state name, "row", then the extra
        // tags. For example, screenName "login", isRow true and tags ["x"] give ["login", "row",
        // "x"].
        val tags = mutableListOf<String>()
        screenName?.let { tags.add(it) }
        state?.let { tags.add(it.name) }
        if (isRow) tags.add("row")
        this.tags?.let { tags.addAll(it) }
        return tags
    }

    /**
     * Build all the Style variants for the current context.
     */
    fun build(): UIStyleBuilder {
        // Computed once. Each lookup below copies it with toMutableList, so the suffix tags of one
        // variant never leak into another.
        val tags = this.tags()
        Timber.d("apply: starting with tags: $tags. builder: $this")

        // These five variants are rebuilt on every call, so calling build() again after changing
        // properties refreshes them.
        styleNormal = uiContext.getStyle(tags.toMutableList().apply { add("body") })
        styleDisabled = uiContext.getStyle(tags.toMutableList().apply { add("disabled") })

        styleFocused = uiContext.getStyle(tags.toMutableList().apply { add("input"); add("focused") })
        styleHighlighted = uiContext.getStyle(tags.toMutableList().apply { add("highlighted") })
        styleResourceFocused = uiContext.getStyle(tags.toMutableList().apply { add("icon"); add("focused") })

        // When false, styleError and the icon normal and error styles are not assigned and keep
        // their previous value, which is null unless the caller set it.
        if (supportFocusAndErrorStates) {
            styleError = uiContext.getStyle(tags.toMutableList().apply { add("error") })
            if (hasIcon) {
                // Icon variants need both flags; hasIcon alone builds nothing here.
                styleResourceNormal = uiContext.getStyle(tags.toMutableList().apply { add("icon") })
                styleResourceError = uiContext.getStyle(tags.toMutableList().apply { add("icon"); add("error") })
                styleResourceFocused = uiContext.getStyle(tags.toMutableList().apply { add("icon"); add("focused") })
            }
        }

        return this
    }

    /**
     * Apply all the generated UIStyle instances to a [TextView] object.
     *
     * @param textView view being customized with the given styles
     */
    fun applyStyleToTextView(textView: TextView) {
        // Requires build() to have set both styles; a null value throws NullPointerException here.
        UIStyleUtils.applyTintStyleToTextView(textView, styleHighlighted!!, styleDisabled!!)
    }

    /**
     * Apply all the generated UIStyle instances to a [EditText] object
     *
     * @param editText view being customized with the given styles
     */
    fun applyStyleToEditText(editText: EditText) {
        // Same precondition for styleNormal, styleDisabled and styleFocused: any null value throws
        // here.
        UIStyleUtils.applyStyleToEditText(editText, styleNormal!!, styleDisabled!!, styleFocused!!)
    }
}

/**
 * get a new style builder object from a UI Context
 *
 * @receiver calling object has to be a valid UIContext
 *
 * @return returns an instance of a configured UIStyleBuilder
 */
fun UIContext.getStyleBuilder() = UIStyleBuilder(this)
