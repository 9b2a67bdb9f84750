package com.ts.sdk.ui.views.base

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

import com.ts.sdk.ui.R
import com.ts.sdk.ui.views.styles.StyleBundle

/**
 * Base view for code inputs
 */
abstract class InputCodeView : FrameLayout, InputCodeViewApplier {
    private var longCodeView: LongCodeInputView? = null
    private var shortCodeView: ShortCodeInputView? = null

    constructor (context: Context) : super(context)
    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor (context: Context, attrs: AttributeSet?, defStyle: Int) :
        super(context, attrs, defStyle)

    /**
     * Holds the length passed to init, and stays 0 until init runs.
     */
    var inputLength: Int = 0

    /**
     * StyleBundle for styling the underlying input view
     */
    override var styleBundle: StyleBundle
        get() = currentInputView.styleBundle
        set(value) {
            // Like every forwarding member, this needs init to have run first. With no inner view,
            // currentInputView throws.
            currentInputView.styleBundle = value
        }

    /**
     * Set a OnInputCompletedListener
     *
     * @param inputCompletedListener used to check the input
     */
    override fun setOnInputCompletedListener(inputCompletedListener: OnInputCompletedListener) {
        currentInputView.setOnInputCompletedListener(inputCompletedListener)
    }

    /**
     * Set a OnInputStartedListener
     *
     * @param listener used to give feedback if the input is started
     */
    override fun setOnInputStartedListener(listener: OnInputStartedListener?) {
        currentInputView.setOnInputStartedListener(listener)
    }

    override fun setInput(input: String) {
        // Clears the existing content before applying the new input.
        currentInputView.reset()
        currentInputView.setInput(input)
    }

    override fun setError(isError: Boolean) {
        currentInputView.setError(isError)
    }

    /**
     * Reset the input view.
     */
    override fun reset(action: (editText: EditText) -> Unit) {
        currentInputView.reset(action)
    }

    private val currentInputView: InputCodeViewApplier
        get() {
            // The short view takes precedence whenever both fields are set.
            return shortCodeView ?: longCodeView as InputCodeViewApplier
        }

    /**
     * Initializes the input view by creating and adding relevant views based on the input length.
     *
     * @param styleBundle The style bundle to be applied to the views.
     * @param length      The length of the input field.
     * @param inputType   The type of input for the view.
     */
    fun init(styleBundle: StyleBundle, length: Int, inputType: Int) {
        // Save input length
        this.inputLength = length

        // Removing children first means repeated init calls leave exactly one input child.
        removeAllViews()
        shortCodeView = null
        longCodeView = null

        // Lengths below 7 use ShortCodeInputView, so 6 is short and 7 or 8 is long.
        if (length < SHORT_PIN_CODE_LENGTH_THRESHOLD) {
            shortCodeView = ShortCodeInputView(context).apply {
                applyStyleBundle(styleBundle)
                this.inputLength = length
                this@InputCodeView.addView(this)
            }
        } else {
            longCodeView = LongCodeInputView(context).apply {
                this.inputLength = length
                // inputType is applied only to the long view. The short view ignores it.
                this.inputType = inputType
                applyStyleBundle(styleBundle)
                this@InputCodeView.addView(this)
            }
        }
    }

    open val cellStyle: Int
        get() = R.style.ts_PinInput

    companion object {
        const val SHORT_PIN_CODE_LENGTH_THRESHOLD = 7
    }
}
