/*
 * Shows a row of one-character EditText cells for typing a short code. Setting inputLength builds
 * the cells, with Space views between them, and wires each cell to this view as its touch, text
 * and key listener. mCurrentFocus tracks the active cell. Typing moves focus forward, and filling
 * the last cell joins all the cells into one string for the completion listener, rebuilds empty
 * cells and hides the keyboard. A delete key moves back and clears the previous cell.
 * applyStyleBundle must run before inputLength is set, because building cells reads the lateinit
 * drawables it assigns.
 */
package com.ts.sdk.ui.views.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat

import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.dpToPx
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.TSBrandingApplierWithStyle
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex

import timber.log.Timber

open class ShortCodeInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr), View.OnTouchListener, TextWatcher, View.OnKeyListener,
    TSBrandingApplierWithStyle, InputCodeViewApplier {

    /**
     * Each cell is MATCH_PARENT wide, and its height of -2 is WRAP_CONTENT.
     */
    protected open val cellParams: LinearLayout.LayoutParams by lazy {
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2)
    }

    protected open val spaceParams: LinearLayout.LayoutParams by lazy {
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2)
    }

    protected open val cellStyle: Int
        @StyleRes get() = R.style.ts_PinInput

    /**
     * Builds one cell and also centers this row's own content. A cell gets focusedDrawable when it
     * gains focus or receives text. It goes back to defaultDrawable when it loses focus or becomes
     * empty, so a filled cell that loses focus shows the default background.
     */
    protected open fun provideCellUI(): EditText {
        gravity = Gravity.CENTER

        val editText = EditText(ContextThemeWrapper(context, cellStyle))
        editText.layoutParams = cellParams
        editText.gravity = Gravity.CENTER
        editText.isCursorVisible = false

        editText.background = defaultDrawable

        editText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable) {
                editText.background = if (editable.isEmpty()) defaultDrawable else focusedDrawable
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        editText.onFocusChangeListener = OnFocusChangeListener { view: View, focused: Boolean ->
            if (focused) {
                view.background = focusedDrawable
            } else {
                view.background = defaultDrawable
            }
        }
        return editText
    }

    protected fun provideSpaceUI(): View {
        val space = Space(context)
        space.layoutParams = spaceParams
        return space
    }

    /**
     * Clearing the error restores defaultDrawable whatever the cell holds, not the focused look.
     */
    protected fun errorCellUI(editText: EditText, isError: Boolean) {
        if (isError) editText.background = errorDrawable else editText.background = defaultDrawable
    }

    private var mCompleteListener: OnInputCompletedListener? = null
    private var mStartListener: OnInputStartedListener? = null
    private var mList: MutableList<EditText> = ArrayList()
    /**
     * Each assignment throws away the existing cells and builds new, empty ones. The value must be
     * at least 1, because initLength reads mList[0] after its loop.
     */
    var inputLength = 0
        set(length) {
            field = length
            if (mList.size > 0) {
                removeAllViews()
                mList = ArrayList()
            }
            initLength()
        }
    private var mCurrentFocus: EditText? = null
    /**
     * Set by the first key-up delete on a filled last cell, which is then consumed. Any entered
     * character clears it again.
     */
    private var mWasDeleteCalledForLastCell = false

    override fun setOnInputCompletedListener(inputCompletedListener: OnInputCompletedListener) {
        mCompleteListener = inputCompletedListener
    }

    /**
     * Announces zero filled cells out of inputLength.
     */
    override fun setOnInputStartedListener(listener: OnInputStartedListener?) {
        mStartListener = listener
        contentDescription = formatString(uiContext, R.string.ts_accessibility_input_reader,
            "0", inputLength.toString())
        announceForAccessibility(formatString(uiContext,
            R.string.ts_accessibility_input_reader, "0", inputLength.toString()))
    }

    override fun afterTextChanged(editable: Editable) {}
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    /**
     * Each setText fires onTextChanged, which advances from mCurrentFocus rather than from the
     * cell being written, so this assumes focus starts at the first cell. Characters beyond the
     * cell count are dropped. For example, "1234" into 4 cells advances focus three times, and the
     * fourth character triggers completion with "1234".
     */
    override fun setInput(input: String) {
        for (i in mList.indices) {
            if (i < input.length) {
                val str = input[i].toString()
                Timber.i("setInput: sms index $i")
                mList[i].setText(str)
            }
        }
    }

    override lateinit var styleBundle: StyleBundle
    lateinit var defaultDrawable: LayerDrawable
    lateinit var focusedDrawable: LayerDrawable
    lateinit var errorDrawable: Drawable
    private var inputText: Int = 0

    override fun setError(isError: Boolean) {
        mList.forEach { errorCellUI(it, isError) }
    }

    /**
     * setText("") fires onTextChanged with empty text, which is ignored, so clearing the cells
     * does not move focus. The caller's action runs on each cell after it is cleared. Focus then
     * returns to the first cell and the keyboard opens.
     */
    override fun reset(action: (EditText) -> Unit) {
        mList.forEach {
            it.setText("")
            it.clearFocus()
            action.invoke(it)
        }
        mCurrentFocus = mList[0]
        reportAccessibility(0, isAdd = true, isAll = true)
        showKeyboard()
    }

    private fun reportAccessibility(index: Int, isAdd: Boolean, isAll: Boolean) {
    }

    /**
     * Every cell shares one single-character LengthFilter. n cells get n-1 spacers, so 6 cells
     * give 11 child views.
     */
    private fun initLength() {
        val fArray = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
        for (idx in 0 until inputLength) {
            val editText = provideCellUI()
            extendView(editText, fArray)
            addView(editText)
            mList.add(editText)
            if (idx != inputLength - 1) {
                addView(provideSpaceUI())
            }
        }
        mCurrentFocus = mList[0]
        showKeyboard()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        closeKeyboard()
    }

    /**
     * Individual cells are hidden from accessibility, and the row announces progress instead. The
     * text color is inputText, which stays 0, fully transparent, until applyStyleBundle sets it.
     */
    private fun extendView(tv: TextView, filters: Array<InputFilter>) {
        tv.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        tv.isClickable = false
        tv.isFocusable = true
        tv.isFocusableInTouchMode = true
        tv.maxLines = 1
        tv.isCursorVisible = false
        tv.filters = filters
        tv.setTextColor(inputText)
        tv.isCursorVisible = false
        tv.setOnTouchListener(this)
        tv.addTextChangedListener(this)
        tv.setOnKeyListener(this)
    }

    /**
     * On touch-down on the row or any cell, focus goes to the first empty cell, or to the last
     * cell if every cell is filled. Every event is consumed, so cells never take a touch
     * themselves. The code assumes mList.size equals inputLength.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (mList[0].length() < 1) {
                mCurrentFocus = mList[0]
                showKeyboard()
                return true
            }
            for (e in mList.subList(1, mList.size)) {
                if (e.length() < 1) {
                    mCurrentFocus = e
                    showKeyboard()
                    return true
                }
            }
            mCurrentFocus = mList[inputLength - 1]
            showKeyboard()
        }
        return true
    }

    /**
     * Only non-empty changes count, so the clearing done by reset and by the delete handling does
     * not move focus. The next index comes from mCurrentFocus.
     */
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        if (charSequence.isNotEmpty()) {
            val i = mList.indexOf(mCurrentFocus) + 1
            if (i < mList.size) {
                // Index 1 is reached only after the first cell is filled, so the start listener
                // fires on the first character.
                if (i == 1 && mStartListener != null) mStartListener!!.onInputStarted()
                mCurrentFocus = mList[i]
                mCurrentFocus!!.requestFocus()
                // The announcement passes the filled count and the remaining count. With 6 cells,
                // after the first character these are "1" and "5".
                contentDescription = formatString(uiContext,
                    R.string.ts_accessibility_input_reader, i.toString(), (mList.size - i).toString())
                announceForAccessibility(contentDescription)
            } else {
                // The last cell was filled, so the code is gathered in cell order before the cells
                // are destroyed.
                val sb = StringBuilder()
                for (et in mList) {
                    sb.append(et.text.toString())
                    et.isCursorVisible = false
                }
                if (mCompleteListener != null) mCompleteListener!!.onInputCompleted(sb.toString())
                mList.clear()
                removeAllViews()
                // initLength reopens the keyboard on the new first cell, and closeKeyboard then
                // hides it again from that cell.
                initLength()
                closeKeyboard()
            }
            mWasDeleteCalledForLastCell = false
        }
    }

    /**
     * Acts only on the key-up of a delete, so the EditText has already handled the key-down. The
     * scan looks for the first empty cell from index 1 onward, then clears and focuses the cell
     * just before it.
     */
    override fun onKey(view: View, code: Int, keyEvent: KeyEvent?): Boolean {
        if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_UP) {
            if (code == KeyEvent.KEYCODE_DEL) {
                var i = 1
                while (i < mList.size) {
                    // This check does not depend on i, so it decides on the first pass whether a
                    // filled last cell swallows this delete.
                    if (view === mList[inputLength - 1] && (view as EditText).length() > 0 && !mWasDeleteCalledForLastCell
                    ) {
                        mWasDeleteCalledForLastCell = true
                        return true
                    }
                    // For example, with 4 cells and 2 filled, the scan stops at i=2. It clears
                    // cell 1, focuses it and announces "1" and "3".
                    if (mList[i].length() < 1) {
                        val editText: EditText = mList[i - 1]
                        mCurrentFocus = editText
                        editText.setText("")
                        editText.requestFocus()
                        editText.contentDescription = editText.formatString(uiContext,
                            R.string.ts_accessibility_input_reader, (i - 1).toString(),
                            (mList.size - (i - 1)).toString())
                        editText.announceForAccessibility(editText.contentDescription)
                        return true
                    }
                    i++
                }
                // Reached when no empty cell follows index 0, or when there is only one cell, so
                // the first cell is cleared.
                val editText: EditText = mList[0]
                mCurrentFocus = editText
                editText.setText("")
                editText.requestFocus()
                editText.contentDescription = editText.formatString(uiContext,
                    R.string.ts_accessibility_input_reader, 0.toString(), (mList.size - 0).toString())
                editText.announceForAccessibility(editText.contentDescription)
            }
        }
        // Deletes that the loop handled return true, and all other keys pass through to the
        // EditText.
        return false
    }

    /**
     * mCurrentFocus must already be set, which initLength and reset ensure, or the !! throws.
     */
    private fun showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mCurrentFocus!!.requestFocus()
        imm.showSoftInput(mCurrentFocus, 0)
    }

    /**
     * Does nothing while the cell is detached, because there is no window token to hide the
     * keyboard from.
     */
    private fun closeKeyboard() {
        val view = mCurrentFocus
        if (view != null) {
            if (view.windowToken != null) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
                view.clearFocus()
            }
        }
    }

    /**
     * The tags choose the style lookups: "input" gives the text color and the default line,
     * "input" plus "focused" gives the focused line, and "error" gives the error line.
     */
    override fun applyStyleBundle(styleBundle: StyleBundle, optionalTags: List<String>?) {
        this.styleBundle = styleBundle
        val uiStyleAttributes = UIStyleAttributes(this.styleBundle, optionalTags?.toMutableList())
        inputText = uiContext.getStyle(uiStyleAttributes.copyWithTags("input"), arrayOf()).tintColorHex
        defaultDrawable = tintDrawable(uiStyleAttributes.copyWithTags("input"))
        focusedDrawable = tintDrawable(uiStyleAttributes.copyWithTags("input", "focused"))
        errorDrawable = tintDrawable(uiStyleAttributes.copyWithTags("error"))
    }

    /**
     * mutate gives this copy its own state, so setting the 2dp stroke color does not change other
     * users of the same drawable resource.
     */
    private fun tintDrawable(attr: UIStyleAttributes): LayerDrawable {
        val color = uiContext.getStyle(attr, arrayOf()).lineColorHex
        val drawable = ContextCompat.getDrawable(context,
            R.drawable.ts_input_view_short_background)?.mutate() as LayerDrawable
        val shape = drawable.findDrawableByLayerId(R.id.ts_input_view_item) as GradientDrawable
        shape.setStroke(context.dpToPx(2), color)
        return drawable
    }

    companion object {
        const val KEY_LAST_INDEX_DELAY = 25
    }

    /**
     * The row itself is focusable and routes its touches to onTouch, which expects cells to exist
     * already.
     */
    init {
        orientation = HORIZONTAL
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        reportAccessibility(0, isAdd = true, isAll = false)
        isFocusable = true
        isFocusableInTouchMode = true
        setOnTouchListener(this)
    }
}
