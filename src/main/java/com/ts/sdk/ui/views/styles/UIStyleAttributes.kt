package com.ts.sdk.ui.views.styles

import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.sdk.ui.uihandler.DefaultUIFragment
import com.ts.sdk.ui.uihandler.DefaultUIScreen

/**
 * Encapsulation of attributes used to retrieve a [UIStyle] at runtime for a given view inside
 * the SDK
 */
data class UIStyleAttributes constructor(
    val screen: String? = null,
    val isRegister: Boolean,
    var optionalTags: MutableList<String>? = null
) {

    /**
     * Generate a set of UIStyle attributes for a given DefaultUIScreen
     *
     * @param screen screen for which we are request the style from
     * @param optionalTags optional tags to add to the style attributes.
     */
    constructor(screen: DefaultUIScreen? = null, isRegister: Boolean, optionalTags: MutableList<String>? = null):
        this(screen = screen?.tag, isRegister = isRegister, optionalTags = optionalTags)

    /**
     * Generate a set of UIStyle attributes for a given DefaultUIScreen
     *
     * @param screen screen for which we are request the style from
     * @param tags optional tags to add to the style attributes.
     */
    constructor(screen: DefaultUIScreen? = null, isRegister: Boolean, vararg tags: String):
        this(screen = screen?.tag, isRegister = isRegister, optionalTags = tags.toMutableList())

    /**
     * Generate a set of UIStyle attributes for a given screen name
     *
     * @param screen name of the screen for which we are request the style from
     * @param tags optional tags to add to the style attributes.
     */
    constructor(screen: String? = null, isRegister: Boolean, vararg tags: String):
        this(screen = screen, isRegister = isRegister, optionalTags = tags.toMutableList())

    /**
     * Construct a UIStyleAttributes object with the given tags
     *
     * @param sb style bundle providing the screen name and session mode
     * @param tags set of tags used to search for style
     */
    constructor(sb: StyleBundle, vararg tags: String):
        this(screen = sb.screenName, isRegister = sb.mode == AuthenticatorSessionMode.Registration, optionalTags = tags.toMutableList())

    /**
     * Construct a UIStyleAttributes object with the given tags
     *
     * @param sb style bundle providing the screen name and session mode
     * @param optionalTags optional tags to add to the style attributes.
     */
    constructor(sb: StyleBundle, optionalTags: MutableList<String>? = null):
        this(screen = sb.screenName, isRegister = sb.mode == AuthenticatorSessionMode.Registration, optionalTags = optionalTags)

    /**
     * Generate a set of UIStyle attributes for a given fragment
     *
     * @param fragment fragment for which we are request the style from
     * @param tags optional tags to add to the style attributes.
     */
    constructor(fragment: DefaultUIFragment<*>, vararg tags: String):
        this(screen = fragment.screenName, isRegister = fragment.isRegistration(), optionalTags = tags.toMutableList())

    /**
     * Generate a set of UIStyle attributes for a given fragment
     *
     * @param fragment fragment for which we are request the style from
     * @param optionalTags optional tags to add to the style attributes.
     */
    constructor(fragment: DefaultUIFragment<*>, optionalTags: MutableList<String>? = null):
        this(screen = fragment.screenName, isRegister = fragment.isRegistration(), optionalTags = optionalTags)

    /**
     * create a new [UIStyleAttributes] object with the given tags in addition to the existing ones
     *
     * @param tags additional tags to add to the copy
     *
     * @return copy of the [UIStyleAttributes] object with the given [tags] added to it
     */
    fun copyWithTags(vararg tags: String): UIStyleAttributes {
        // copy() is shallow, so the copy shares this instance's optionalTags list, and the new
        // tags must not be appended to that list directly.
        val newInstance = this.copy()
        val newTags = mutableListOf<String>()
        // Null tags count as empty, and the old tags come first. For example, ["a"] plus "b", "c"
        // gives ["a", "b", "c"].
        this.optionalTags?.let { oldTags -> newTags.addAll(oldTags) }
        newTags.addAll(tags)
        // Assigning a fresh list leaves this instance, and any other copy sharing its list,
        // unchanged.
        newInstance.optionalTags = newTags
        return newInstance
    }

    /**
     * Adds a new tag to a UIStyleAttributes object
     *
     * @param tag the tag that gets added
     *
     * @return returns the updated UIStyleAttributes object
     */
    fun addTag(tag: String): UIStyleAttributes {
        // Unlike copyWithTags, this mutates the receiver: an existing list is appended in place,
        // so every copy holding the same list also gains the tag.
        val tags = this.optionalTags ?: mutableListOf()
        tags.add(tag)
        // This only matters when optionalTags was null: it stores the new list so later calls
        // append to it. It returns this for chaining, not a copy.
        this.optionalTags = tags
        return this
    }
}
