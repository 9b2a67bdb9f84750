/*
 * Resolves SDK UIStyle objects from ordered tag lists and applies their tint, background and line
 * colors to Android views, toolbars, tabs, inputs and pattern views. Each apply function asks
 * UIContext.getStyle for one or more styles. That function builds the tag list from
 * "platform_android", the screen, the registration or authentication mode, the caller's tags, any
 * optional tags and the view's resource entry name, then hands the list to the context's own
 * lookup. StyleBundle.getStyle derives those attributes from the bundle's screen name and session
 * mode. TextInputLayout error state is stored as the inverse of the activated flag, which setError
 * writes and isError reads.
 */
package com.ts.sdk.ui.views.styles

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.UIStyle
import com.ts.mobile.sdk.control.PatternInputView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.uihandler.DefaultUIFragment
import com.ts.sdk.ui.uihandler.TSDPolicyAction
import com.ts.sdk.ui.views.IntroTextView
import timber.log.Timber

/**
 * Returns false when the view model is not a BaseViewModel; otherwise TOTP provisioning and OTHER
 * count as registration, while TOTP generation and authentication do not.
 */
internal fun DefaultUIFragment<*>.isRegistration(): Boolean = when(with(TSDPolicyAction) { (viewModel as? BaseViewModel ?: return false).actionContext.parsePolicyAction }) {
    TSDPolicyAction.TOTP_PROVISION -> true
    TSDPolicyAction.TOTP_GENERATION -> false
    TSDPolicyAction.OTHER -> true
    TSDPolicyAction.AUTHENTICATION -> false
}

/* APPLY STYLE TO VIEWS */

fun UIContext.applyStyleToView(attr: UIStyleAttributes, vararg v: View) {
    // No extra tags and no style id are used, so every view passed in gets the same style,
    // resolved only from platform, screen, mode and optional tags.
    val defaultStyle = getStyle(attr, arrayOf())
    v.forEach {
        UIStyleUtils.applyStyleToView(it, defaultStyle)
    }
}

fun UIContext.applyTintStyleToView(attr: UIStyleAttributes, vararg v: TextView) {
    val defaultStyle = getStyle(attr, arrayOf())
    v.forEach {
        // The same style fills both style arguments, whereas applyStyleToTextWithError passes a
        // separate error style in the second one.
        UIStyleUtils.applyTintStyleToTextView(it, defaultStyle, defaultStyle)
    }
}

fun UIContext.applyStyleToIntroTextView(attr: UIStyleAttributes, intro: IntroTextView) {
    val styleId = intro.styleId
    val introStyle = getStyle(attr, arrayOf("intro"), styleId)
    // Shares the "intro" tag with the normal style and adds "error", so an error rule can override
    // only what differs.
    val errorStyle = getStyle(attr, arrayOf("intro", "error"), styleId)
    UIStyleUtils.applyStyleToTextView(intro, introStyle, errorStyle)
    val tint : Int = introStyle.backgroundColorHex
    // mutate() keeps the recoloring from changing the cached drawable that other views loading
    // this resource share.
    val d = ContextCompat.getDrawable(intro.context, R.drawable.ts_drawable_primary_top_stroke)!!.mutate() as LayerDrawable
    val d0 = d.findDrawableByLayerId(R.id.firstItem) as GradientDrawable
    d0.setColor(tint)
    val d1 = d.findDrawableByLayerId(R.id.secondItem) as GradientDrawable
    d1.setColor(tint)
    // The copy is made from the already tinted layers and mutated again, so its color filter does
    // not reach d; SRC mode paints every drawn pixel in the error background color.
    val errorDrawable = d.constantState!!.newDrawable().mutate()
    errorDrawable.setColorFilter(errorStyle.backgroundColorHex, PorterDuff.Mode.SRC)
    val sld = StateListDrawable()
    // StateListDrawable picks the first matching state, so the disabled (error) entry must come
    // before the empty state set, which matches everything and acts as the fallback.
    sld.addState(intArrayOf(-android.R.attr.state_enabled), errorDrawable);
    sld.addState(intArrayOf(), d)
    intro.background = sld
}

fun UIContext.applyStyleToTabLayout(attr: UIStyleAttributes, view: TabLayout) {
    // Here the view's style id goes inside the tag array, so it skips the "ts_" removal done for
    // the styleId parameter; a null id is dropped by getStyle.
    val tabStyle = getStyle(attr, arrayOf("tab_menu", view.styleId))
    UIStyleUtils.applyStyleToTabLayout(view, tabStyle)
    val tintColor = getStyle(attr, arrayOf("tab_target")).tintColorHex
    val tintColorSelected = getStyle(attr, arrayOf("tab_target", "highlighted")).tintColorHex
    view.setTabTextColors(tintColor, tintColorSelected)
    // States are matched in order: selected tabs get the highlighted tint, and the empty set gives
    // every other tab the normal tint.
    val iconTint = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
        intArrayOf(tintColorSelected, tintColor)
    )
    view.setTabIconTint(iconTint);
    view.setSelectedTabIndicatorColor(tintColorSelected)
}

fun UIContext.applyStyleToButtons(attr: UIStyleAttributes, vararg buttons: TextView) {
    buttons.forEach {
        val styleId = it.styleId
        val buttonStyle = getStyle(attr, arrayOf("button"), styleId)
        val buttonDisabledStyle = getStyle(attr, arrayOf("button", "disabled"), styleId)
        UIStyleUtils.applyStyleToTextView(it, buttonStyle, buttonDisabledStyle)
    }
}

/**
 * List overload of the vararg version above, with identical per-button behavior.
 */
fun UIContext.applyStyleToButtons(attr: UIStyleAttributes, buttons: List<TextView>) {
    buttons.forEach {
        val styleId = it.styleId
        val buttonStyle = getStyle(attr, arrayOf("button"), styleId)
        val buttonDisabledStyle = getStyle(attr, arrayOf("button", "disabled"), styleId)
        UIStyleUtils.applyStyleToTextView(it, buttonStyle, buttonDisabledStyle)
    }
}

fun UIContext.applyStyleToText(attr: UIStyleAttributes, vararg textViews: TextView) {
    textViews.forEach {
        val styleId = it.styleId
        val textStyle = getStyle(attr, arrayOf(), styleId)
        it.setTextColor(textStyle.tintColorHex)
        // Text color is always set, but the background is only changed when the style defines one.
        textStyle.backgroundColorHexOrNull?.let { bg -> it.setBackgroundColor(bg) }
    }
}

fun UIContext.applyStyleToTextWithError(attr: UIStyleAttributes, vararg textViews: TextView) {
    textViews.forEach {
        val styleId = it.styleId
        val bodyStyle = getStyle(attr, arrayOf("body"), styleId)
        val errorStyle = getStyle(attr, arrayOf("error"), styleId)
        UIStyleUtils.applyTintStyleToTextView(it, bodyStyle, errorStyle)
    }
}

fun UIContext.applyStyleToBodyText(attr: UIStyleAttributes, vararg textViews: TextView) {
    textViews.forEach {
        val styleId = it.styleId
        val textStyle = getStyle(attr, arrayOf("body"), styleId)
        it.setTextColor(textStyle.tintColorHex)
    }
}

fun UIContext.applyStyleToTextInputs(attr: UIStyleAttributes, vararg textInputLayout: TextInputLayout) {
    textInputLayout.forEach {
        val styleId = it.styleId
        val inputStyle = getStyle(attr, arrayOf("input"), styleId)
        val focusedInputStyle = getStyle(attr, arrayOf("input", "focused"), styleId)
        val errorInputStyle = getStyle(attr, arrayOf("input", "error"), styleId)
        val iconInputStyle = getStyle(attr, arrayOf("input", "icon"), styleId)
        val iconInputFocusedStyle = getStyle(attr, arrayOf("input", "icon", "focused"), styleId)
        val iconInputErrorStyle = getStyle(attr, arrayOf("input", "icon", "error"), styleId)
        UIStyleUtils.applyStyleToTextInput(
            it,
            inputStyle,
            focusedInputStyle,
            errorInputStyle,
            iconInputStyle,
            iconInputFocusedStyle,
            iconInputErrorStyle
        )
    }
}

fun UIContext.applyStyleToSectionSeparator(attr: UIStyleAttributes, vararg view: View) {
    view.forEach {
        val styleId = it.styleId
        val sectionSeparatorStyle = getStyle(attr, arrayOf("section_separator"), styleId)
        it.setBackgroundColor(sectionSeparatorStyle.backgroundColorHex)
    }
}

fun UIContext.applyStyleToPattern(attr: UIStyleAttributes, view: PatternInputView) {
    val styleId = view.styleId
    val patternStyle = getStyle(attr, arrayOf("pattern"), styleId)
    val patternFocusedStyle = getStyle(attr, arrayOf("pattern", "focused"), styleId)
    val patternErrorStyle = getStyle(attr, arrayOf("pattern", "error"), styleId)
    // Idle dots and success use the base tint, the connector uses the focused line color, touched
    // dots use the focused tint and failure uses the error tint.
    view.dotFillColor = patternStyle.tintColorHex
    view.dotStrokeColor = patternStyle.tintColorHex
    view.connectorColor = patternFocusedStyle.lineColorHex
    view.dotFillOnTouchColor = patternFocusedStyle.tintColorHex
    view.dotStrokeOnTouchColor = patternFocusedStyle.tintColorHex
    view.successColor = patternStyle.tintColorHex
    view.failColor = patternErrorStyle.tintColorHex
}

/**
 * Window.statusBarColor only exists from API 21, hence the annotation.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun UIContext.applyStyleToStatusBar(attr: UIStyleAttributes, activity: AppCompatActivity) {
    val platformStyle = getStyle(attr, arrayOf("status_bar", "platform_android"))
    activity.window.statusBarColor = platformStyle.backgroundColorHex
}

fun UIContext.applyStyleToToolbar(attr: UIStyleAttributes, toolbar: Toolbar) {
    val styleId = toolbar.styleId
    val toolbarStyle = getStyle(attr, arrayOf("toolbar"), styleId)
    val tintColor = toolbarStyle.tintColorHex
    // tintDrawable ignores null icons, so a toolbar without a navigation icon, overflow icon or
    // logo is fine.
    tintDrawable(toolbar.navigationIcon, tintColor)
    tintDrawable(toolbar.overflowIcon, tintColor)
    tintDrawable(toolbar.logo, tintColor)
    toolbar.setTitleTextColor(tintColor)
    toolbar.setSubtitleTextColor(tintColor)
    toolbar.setBackgroundColor(toolbarStyle.backgroundColorHex)
}

/*
 * RETRIEVE STYLE STUFF
 */

private val View.styleId get() = if(this.id == View.NO_ID) null else this.resources.getResourceEntryName(this.id)

// The optional style id is appended as a plain tag
fun StyleBundle.getStyle(tag: Array<String?>, styleId: String? = null): UIStyle {
    val uiStyleAttributes = UIStyleAttributes(screenName, mode == AuthenticatorSessionMode.Registration)
    // Because the style id is passed as a tag rather than as getStyle's styleId argument, its
    // "ts_" text is kept.
    return uiContext.getStyle(uiStyleAttributes, arrayOf(*tag, styleId))
}

fun UIContext.getStyle(attr: UIStyleAttributes, tag: Array<String?>, styleId: String? = null): UIStyle {
    // Example: screen "login", authentication mode, tag ["input","focused"] and style id
    // "ts_password" give [platform_android, login, mode_authentication, input, focused, password].
    val tags = mutableListOf("platform_android").apply {
        attr.screen?.also(::add)
        add(if(attr.isRegister) "mode_registration" else "mode_authentication")
        tag.forEach {
            // Null entries, such as a view without an id, are skipped instead of being added as
            // tags.
            it?.run(::add)
        }
        attr.optionalTags?.forEach(::add)
        // replace removes every "ts_" occurrence in the name, not only a leading one.
        styleId?.run { add(this.replace("ts_", "")) }
    }
    val s = getStyle(tags) // Lookup attributes for tags
    // Verbose log of the resolved colors, with "none" printed for any color the style lacks.
    Timber.v("getStyle: with tags: $tags => tint:${s.tintColor?.hexValue ?: "none"} | bg:${s.backgroundColor?.hexValue ?: "none"} | line:${s.lineColor?.hexValue ?: "none"}")
    return s
}

fun TextInputLayout.setError(isError: Boolean) {
    // Activated means no error, so passing true clears the activated flag and lets the error-state
    // styling apply.
    this.isActivated = !isError // Change activated state to apply error styling
}

/**
 * Reads the same inverted flag that setError writes.
 */
fun TextInputLayout.isError() = !this.isActivated

fun tintDrawable(drawable: Drawable?, tint: Int) {
    drawable?.also {
        // Wrapping lets tinting work through DrawableCompat on older platforms, and mutating keeps
        // the tint off other drawables sharing the same state.
        val wrapped = DrawableCompat.wrap(it)
        wrapped.mutate()
        DrawableCompat.setTint(wrapped, tint)
    }
}

//////////////////////////   PUBLIC API  ///////////////////////////////

fun UIStyle.tintDrawable(context: Context, @DrawableRes drawableId: Int): Drawable? {
    val drawable = ContextCompat.getDrawable(context, drawableId)
    // tintColor!! throws when the style has no tint color; the hex string is parsed into a color
    // int. The result is null when the resource cannot be loaded.
    tintDrawable(drawable, Color.parseColor(tintColor!!.hexValue))
    return drawable
}

fun UIStyle.tintText(vararg textViews: TextView) {
    textViews.forEach {
        it.setTextColor(this.tintColorHex)
    }
}

fun ImageView.tintImage(color: Int) {
    this.drawable?.also {
        // Mutating first keeps the tint from spreading to other ImageViews that share this
        // drawable's state.
        DrawableCompat.setTint(it.mutate(), color)
    }
}
