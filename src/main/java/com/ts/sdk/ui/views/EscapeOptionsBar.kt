package com.ts.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.ActionEscapeOptionPresentation
import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.R
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.TSBrandingApplierWithStyle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import kotlin.math.roundToInt

/***
 * EscapeOptionsBar is responsible for managing the display and interaction of escape options within a user interface.
 */
class EscapeOptionsBar @JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), TSBrandingApplierWithStyle {

    override fun applyStyleBundle(
        styleBundle: StyleBundle,
        optionalTags: List<String>?
    ) {
        super.applyStyleBundle(styleBundle, optionalTags)
    }

    // Must be assigned before it is read; reading it earlier throws
    // UninitializedPropertyAccessException.
    override lateinit var styleBundle: StyleBundle
    /**
     * Listener for detecting when a user has selected an escape option.
     *
     * This interface defines the callback method to be invoked when a user selects an escape option.
     * Implementations of this listener should define the logic to be executed when an escape option is selected.
     */
    interface EscapeOptionSelectedListener {
        /**
         * Callback method triggered when a user selects an escape option.
         *
         * This method is invoked when a user selects an escape option. Implementations of this method
         * should define the logic to be executed when an escape option is selected.
         *
         * @param opt The selected escape option.
         */
        fun onEscapeOptionSelected(opt: ActionEscapeOption)
    }

    // The only child this bar adds itself, through the escapeOptions setter; until escapeOptions
    // is first set, the bar shows nothing.
    private val container: LinearLayout = LinearLayout(context).apply {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    private val escapeButtons = mutableListOf<TextView>()

    var escapeOptionSelectedListener: EscapeOptionSelectedListener? = null

    /**
     * Sets the list of escape options to be displayed in the bar, filtering for Action presentation types.
     *
     * This method takes a list of `ActionEscapeOption` objects as a parameter, which represents the escape options to be displayed.
     * It first filters the list of escape options to include only those with a presentation type of `Action`.
     * Then, it populates the bar with the filtered escape options.
     *
     * @param value The list of escape options to be displayed.
     */
    var escapeOptions: List<ActionEscapeOption>? = null
        set(value) {
            field = value
            // This clears only the bar's own children, so the container is added back right after
            // as its one child.
            removeAllViews()
            addView(container)
            container.removeAllViews()
            escapeButtons.clear()

            // Buttons are built with this wrapper so the ts_Button theme overlay applies to them.
            val wrapper = ContextThemeWrapper(context, R.style.ts_Button)
            // Only options with Action presentation get a button; a null list adds no buttons.
            getDisplayedEscapeOptions()?.map { option ->
                Button(wrapper, null, R.style.ts_Button).apply {
                    text = option.displayName
                    setOnClickListener {
                        // The listener is read at click time, so one set after the options still
                        // receives clicks; while it is null, clicks do nothing.
                        escapeOptionSelectedListener?.onEscapeOptionSelected(option)
                    }
                    // Recorded so that applyStyle can reach the buttons later.
                    escapeButtons.add(this)
                }
            }?.let {
                it.forEach { bt ->
                    val params =
                        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                            // Only a right margin is set, so every button, including the last, is
                            // followed by ts_padding00 of space.
                            setMargins(
                                0, 0,
                                resources.getDimension(R.dimen.ts_padding00).roundToInt(), 0
                            )
                        }
                    container.addView(bt, params)
                }
            }

        }

    private fun getDisplayedEscapeOptions(): List<ActionEscapeOption>? {
        return escapeOptions?.filter { it.presentation == ActionEscapeOptionPresentation.Action }
    }

    /**
     * Applies the specified style to the buttons within the bar.
     *
     * This method takes the UI context and the screen name as parameters and applies the corresponding style to the buttons within the bar.
     * It uses the provided style attributes to update the appearance of the buttons.
     *
     * @param uiContext The UI context used to resolve the style.
     * @param screenName The name of the screen where the style should be applied.
     */
    fun applyStyle(uiContext: UIContext, screenName: DefaultUIScreen) {
        // Styles come from a new StyleBundle for the given screen, not from styleBundle, and reach
        // only buttons already created.
        uiContext.applyStyleToButtons(
            UIStyleAttributes(StyleBundle(uiContext, screenName)),
            escapeButtons
        )
    }

}
