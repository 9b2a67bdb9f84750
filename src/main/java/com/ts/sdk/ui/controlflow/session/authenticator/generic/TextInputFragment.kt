/*
 * Collects one line of text input and passes it to the view model. onViewCreated binds the input
 * field, a second verify field and the send button, and registers a TextWatcher that enables
 * sending only while the field holds text. Keyboard actions and button clicks both end in onClick,
 * which passes the text to provideInput. The view model's clearInputObserver empties the field,
 * and onResume raises the keyboard. viewModel must be assigned before onViewCreated runs, because
 * it is read there.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.material.textfield.TextInputLayout
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.showKeyboard
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.applyStyleToTextInputs

/**
 * A base class that holds the designated functionality of the textual input `Fragment`.
 *
 * The provided [TSViewModel] MUST implement the [ITextInputViewModel] interface.
 */
open class TextInputFragment<VM> : BaseSupportFragment(), TSFragment<VM>,
    TextView.OnEditorActionListener, View.OnClickListener where VM : TSViewModel<*>, VM : ITextInputViewModel {

    override lateinit var viewModel: VM

    @LayoutRes
    override fun provideLayoutView(): Int? = R.layout.ts_generic_textual_input

    /**
     * Assigned in onViewCreated, so reading either field before the view exists throws.
     */
    protected lateinit var etPassword: EditText
    protected lateinit var btnSend: Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        etPassword = view.findViewById(R.id.ts_input_et)
        etPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any text change also resets toolbarIntro to its default text, so a message shown
                // there is dropped as soon as the user edits.
                if (s.isNotEmpty()) {
                    toolbarIntro.resetToDefaultText()
                    btnSend.isEnabled = true
                } else {
                    btnSend.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        etPassword.setOnEditorActionListener(this)

        val etPasswordWrapper = view.findViewById<TextInputLayout>(R.id.ts_input_et_layout)
        etPasswordWrapper.passwordVisibilityToggleContentDescription = viewModel.formatString(R.string.ts_accessibility_show_input_field)
        etPasswordWrapper.editText?.hint = viewModel.formatString(R.string.ts_authenticator_password_field_hint)

        // The verify field gets the same toggle description but the registration hint string. This
        // class does not style it or read its text.
        val inputLayoutVerify = view.findViewById<TextInputLayout>(R.id.ts_input_et_layout_verify)
        inputLayoutVerify.passwordVisibilityToggleContentDescription = viewModel.formatString(R.string.ts_accessibility_show_input_field)
        inputLayoutVerify.editText?.hint = viewModel.formatString(R.string.ts_authenticator_password_reg_field_hint)

        btnSend = view.findViewById<Button>(R.id.ts_input_btn_send).apply {
            text = viewModel.formatString(R.string.ts_authenticator_password_cta_positive)
            setOnClickListener(this@TextInputFragment)
            // Starts disabled, so an empty field cannot be sent until the watcher sees at least
            // one character.
            isEnabled = false
        }

        observe(viewModel.clearInputObserver) {
            // Clearing fires afterTextChanged with empty text, which disables btnSend again.
            etPassword.text.clear()
        }

        UIStyleAttributes(this).apply {
            uiContext.applyStyleToTextInputs(this, etPasswordWrapper)
            uiContext.applyStyleToButtons(this, btnSend)
            uiContext.applyStyleToSectionSeparator(this,
                view.findViewById(R.id.ts_generic_textual_section_separator))
        }
    }

    override fun onResume() {
        super.onResume()

        activity?.showKeyboard(etPassword)
    }

    /**
     * Every editor action also resets toolbarIntro, even one that is not handled below.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        toolbarIntro.resetToDefaultText()
        when (actionId) {
            // These three actions return true even when btnSend is disabled, so the event is
            // consumed and nothing is sent. Any other action returns false, leaving it to the
            // system.
            EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_SEND -> {
                if (btnSend.isEnabled) {
                    onClick(btnSend)
                }
                return true
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        // Sends the whole field as typed, without trimming. An empty string can only arrive if
        // onClick is called directly.
        viewModel.provideInput(etPassword.text.toString())
    }
}
