/*
 * Wraps a single Material text field that collects a code of a configured length and reports
 * progress to listeners. The constructor inflates the layout and registers this view as the
 * field's text watcher. Each edit fires the start listener when the text is one character long.
 * Once the text reaches inputLength, the keyboard is hidden and the completion listener fires.
 * setError and reset drive focus and the soft keyboard from outside, and styleBundle can only be
 * read after applyStyleBundle has assigned it.
 */
package com.ts.sdk.ui.views.base

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import com.ts.sdk.ui.R
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.TSBrandingApplierWithStyle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToTextInputs
import com.ts.sdk.ui.views.styles.styledError

class LongCodeInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TextWatcher, TSBrandingApplierWithStyle, InputCodeViewApplier {

    override lateinit var styleBundle: StyleBundle

    private lateinit var editLayout: TextInputLayout
    private lateinit var editText: EditText

    /**
     * Sets both the hint and the completion threshold; with the default 0, every text change, even
     * clearing to empty, counts as complete.
     */
    var inputLength: Int = 0
    set(length) {
        field = length
        // The localized string is used as a format pattern, so a length of 6 fills its format
        // argument with 6.
        this.editLayout.hint = context.getString(R.string.ts_authenticator_pin_code_length).format(length)
    }

    // Only forwarded to the edit text; the stored value keeps its initial value.
    var inputType: Int = 2
        set(value) {
            this.editText.inputType = value
        }

    private var mStartListener: OnInputStartedListener? = null
    private var mCompleteListener: OnInputCompletedListener? = null

    init {
        // Inflated without a parent and added explicitly below, so the root's layout_ attributes
        // from XML are not applied.
        val layout = LayoutInflater.from(context).inflate(R.layout.ts_input_view_long_code,null)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT)

        isFocusable = true
        isFocusableInTouchMode = true

        addView(layout)

        editLayout = layout.findViewById(R.id.ts_input_view_long_code_layout)
        editText = layout.findViewById(R.id.ts_input_view_long_code_edit)
        // This registration is how onTextChanged below receives every edit.
        editText.addTextChangedListener(this)
    }

    override fun applyStyleBundle(styleBundle: StyleBundle, optionalTags: List<String>?) {
        this.styleBundle = styleBundle
        val uiStyleAttributes = UIStyleAttributes(styleBundle, optionalTags?.toMutableList())

        this.uiContext.applyStyleToTextInputs(uiStyleAttributes, editLayout)

        // Progress is described as 0 of inputLength here, and this text is not updated as
        // characters are typed.
        contentDescription = formatString(uiContext, R.string.ts_accessibility_input_reader, "0", inputLength.toString())
        this.announceForAccessibility(formatString(uiContext, R.string.ts_accessibility_input_reader, "0", inputLength.toString()))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // Fires whenever the length is exactly one, so deleting back to one character triggers it
        // again, while pasting several characters at once skips it.
        if(charSequence.length == 1) {
            mStartListener?.onInputStarted()
        }
        // A paste longer than inputLength also completes and passes the full untrimmed text, and
        // every later edit at or above the length fires again.
        if(charSequence.length >= inputLength) {
            closeKeyboard();
            mCompleteListener?.onInputCompleted(charSequence.toString())
        }
    }

    override fun afterTextChanged(s: Editable?) {}

    private fun showKeyboard() {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this.editText, 0)
        this.editText.requestFocus()
    }

    private fun closeKeyboard() {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses this view's window token, which is shared with editText.
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /** InputCodeViewApplier **/

    override fun setInput(input: String) {
        this.editText.setText(input)
    }

    override fun setError(isError: Boolean) {
        editText.requestFocus()
        if(isError) {
            editLayout.styledError = true
        }
        else {
            editLayout.styledError = false
        }
        showKeyboard()
    }

    override fun reset(action: (EditText) -> Unit)  {
        // Clearing fires onTextChanged with length 0, which only counts as complete when
        // inputLength is 0; action then runs on the emptied, focused field.
        editText.setText("")
        editText.requestFocus()
        action(editText)

        showKeyboard()
    }

    /** Listeners **/

    override fun setOnInputCompletedListener(inputCompletedListener: OnInputCompletedListener) {
        // Only one listener of each kind is kept; a new one replaces the previous one.
        mCompleteListener = inputCompletedListener
    }

    override fun setOnInputStartedListener(listener: OnInputStartedListener?) {
        mStartListener = listener
    }
}
