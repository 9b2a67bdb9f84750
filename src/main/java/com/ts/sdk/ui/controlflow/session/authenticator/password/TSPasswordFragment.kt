/*
 * Runs a password step in one of two modes, chosen by the view model's currentMode. Authentication
 * uses a single field; registration adds a confirmation field and a strength pattern.
 * onViewCreated binds the views and registers observers, then initViewByMode builds a fresh
 * validator and attaches text watchers that enable the send button and clear error styling. The
 * send button and keyboard actions both go through onClick into the validator. It calls back
 * onValidationSuccess, which hands a PasswordInput to the view model, or onValidationFailed, which
 * clears the fields and shows a message.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.password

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
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.PasswordInput
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.AuthenticatorValidator
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.showKeyboard
import com.ts.sdk.ui.uihandler.AuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.applyStyleToTextInputs
import com.ts.sdk.ui.views.styles.styledError
import android.os.Bundle

/**
 * Fragment responsible for creating UI Input Password Authentication step layout based on corresponding layout resource id.
 * @see TSAuthenticatorFragment
 */
open class TSPasswordFragment<VM: AuthenticatorBaseViewModel<in PasswordInput>>: TSAuthenticatorFragment<VM>(), TextView.OnEditorActionListener, View.OnClickListener, AuthenticatorValidator.ResponseListener {

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_PASSWORD

    protected lateinit var etPasswordLayout: TextInputLayout
    protected lateinit var btnSend: Button
    protected lateinit var etPassword: EditText

    protected lateinit var etPasswordLayoutVerify: TextInputLayout
    protected lateinit var etPasswordVerify: EditText

    /**
     * Replaced with a new instance each time initViewByMode runs, so onClick and the retry
     * observer always use the validator built for the current mode.
     */
    protected lateinit var validator: AuthenticatorValidator

    /**
     * Records every watcher attached through addTrackedWatcher so initViewByMode can detach them.
     * Without this, a re-run after expiry would stack a second set of watchers on the same fields.
     */
    private val addedWatchers = mutableListOf<Pair<EditText, TextWatcher>>()

    private fun EditText.addTrackedWatcher(watcher: TextWatcher) {
        addTextChangedListener(watcher)
        addedWatchers.add(this to watcher)
    }

    @LayoutRes
    override fun provideLayoutView(): Int? {
        return R.layout.ts_authenticator_password
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        etPasswordLayout = view.findViewById(R.id.ts_input_et_layout)
        etPasswordLayoutVerify = view.findViewById(R.id.ts_input_et_layout_verify)
        etPasswordVerify = view.findViewById(R.id.ts_input_et_verify)
        etPassword = view.findViewById(R.id.ts_input_et)

        etPasswordLayout.passwordVisibilityToggleContentDescription = view.formatString(uiContext,
                R.string.ts_accessibility_show_input_field)
        etPasswordLayout.hint = view.formatString(uiContext,
                R.string.ts_authenticator_password_field_hint)

        etPasswordLayoutVerify.passwordVisibilityToggleContentDescription =
                view.formatString(uiContext, R.string.ts_accessibility_show_input_field)
        etPasswordLayoutVerify.hint = view.formatString(uiContext,
                R.string.ts_authenticator_password_reg_field_hint)

        btnSend = view.findViewById<Button>(R.id.ts_input_btn_send)
        btnSend.text = view.formatString(uiContext, R.string.ts_authenticator_password_cta_positive)
        btnSend.setOnClickListener(this)
        // Send starts disabled. Only the text watchers enable it, once the required fields are
        // non-empty.
        btnSend.isEnabled = false

        // On a retry error, the validator is reset and both fields are cleared and styled as
        // errors, and the message from e.introductions replaces the toolbar text. Clearing the
        // text fires the watchers with empty input, which disables send again.
        observe(viewModel.errorRetryObserver) { e ->
            validator.resetInput()

            etPassword.text = null
            etPasswordVerify.text = null
            etPasswordLayout.styledError = true
            etPasswordLayoutVerify.styledError = true

            toolbarIntro.setNegativeText(e.introductions)
            etPassword.requestFocus()
        }

        // Expiry re-runs initViewByMode, so the mode is read again and the watchers are rebuilt
        // before the fields are cleared and the expired message is shown.
        observe(viewModel.authenticatorExpiredObserver) {
            initViewByMode()

            etPassword.text = null
            etPasswordVerify.text = null
            etPasswordLayout.styledError = true
            etPasswordLayoutVerify.styledError = true

            toolbarIntro.setNegativeText(R.string.ts_gen_expired)
        }

        observe(viewModel.authenticatorRestartObserver) {
            etPassword.text = null
            etPasswordVerify.text = null
        }

        addRecoveryButton(view, R.id.ts_input_recovery_btn)

        // Runs after the recovery button and observers are set up and before styling. It picks the
        // mode-specific fields, watchers and validator.
        initViewByMode()

        //Style
        with(UIStyleAttributes(this)) {
            uiContext.applyStyleToTextInputs(this, etPasswordLayout, etPasswordLayoutVerify)
            uiContext.applyStyleToButtons(this, btnSend)
            uiContext.applyStyleToSectionSeparator(this, view.findViewById<View>(com.ts.sdk.ui.R.id.ts_password_textual_section_separator))
        }
    }

    override fun onResume() {
        super.onResume()
        // Requests the keyboard on every resume, not just the first, with focus on the main
        // password field.
        activity?.showKeyboard(etPassword)
    }

    /**
     * Initiates the ui based on the type (registration/authentication)
     */
    private fun initViewByMode() {
        // Detaches the watchers from any earlier call first, so each field has at most one tracked
        // watcher after this method returns.
        addedWatchers.forEach { (field, watcher) -> field.removeTextChangedListener(watcher) }
        addedWatchers.clear()
        if (viewModel.currentMode == AuthenticatorSessionMode.Authentication) {
            validator = AuthenticatorValidator(this, AuthenticatorSessionMode.Authentication)

            etPassword.addTrackedWatcher(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Send follows emptiness alone: typing "a" enables it and deleting back to ""
                    // disables it, whatever the content.
                    if (s.isNotEmpty()) {
                        // Error styling is cleared on the first non-empty edit after a message is
                        // shown or while the error style is still on. Later edits skip this.
                        if (!toolbarIntro.isDefaultText || etPasswordLayout.styledError) {
                            etPasswordLayout.styledError = false
                            toolbarIntro.resetToDefaultText()
                        }
                        btnSend.isEnabled = true
                        etPasswordLayout.isSelected = true
                    } else {
                        btnSend.isEnabled = false
                        etPasswordLayout.isSelected = false
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // In authentication only the main field handles keyboard actions. In registration it
            // is the confirmation field, wired below.
            etPassword.setOnEditorActionListener(this)
        } else if (viewModel.currentMode == AuthenticatorSessionMode.Registration) {
            validator = AuthenticatorValidator(this, AuthenticatorSessionMode.Registration)
            // The lookaheads require at least one uppercase letter, one lowercase letter and one
            // digit, at any length. For example "Abc1" matches while "abc1" does not.
            validator.regex = "^(?=.*?\\p{Lu})(?=.*?\\p{Ll})(?=.*?\\d).*$"

            // Shared by both fields, with currentLayout being the one just edited. Send is enabled
            // only when both fields hold text. For example, typing into the confirmation field
            // while the password holds "Ab1" enables it, and emptying either field disables it.
            fun CharSequence.afterTextChanged(currentLayout: TextInputLayout, otherLayout: TextInputLayout) {
                if (isNotEmpty()) {
                    // Any visible error on either layout, or a non-default toolbar message, is
                    // cleared by the first non-empty edit in either field.
                    if (!toolbarIntro.isDefaultText || etPasswordLayout.styledError || etPasswordLayoutVerify.styledError) {
                        etPasswordLayout.styledError = false
                        etPasswordLayoutVerify.styledError = false
                        toolbarIntro.resetToDefaultText()
                    }
                    currentLayout.isSelected = true
                    otherLayout.isSelected = false
                    // The `!!` assumes each TextInputLayout wraps an EditText; without one this
                    // throws.
                    if (otherLayout.editText!!.length() > 0) {
                        btnSend.isEnabled = true
                    }
                } else {
                    currentLayout.isSelected = false
                    btnSend.isEnabled = false
                }
            }

            // Makes the keyboard action on the first field "next", which onEditorAction turns into
            // a focus move to the confirmation field.
            etPassword.imeOptions = EditorInfo.IME_ACTION_NEXT
            etPassword.addTrackedWatcher(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    s.afterTextChanged(etPasswordLayout, etPasswordLayoutVerify)

                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            etPasswordLayoutVerify.visibility = View.VISIBLE

            etPasswordVerify.addTrackedWatcher(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    s.afterTextChanged(etPasswordLayoutVerify, etPasswordLayout)

                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            etPasswordVerify.setOnEditorActionListener(this)
        } else throw DefaultUIHandlerUnsupportedException("initViewByMode() Unsupported title type")
    }

    /**
     * Every editor action first restores the default toolbar text. Send, done and next are
     * consumed (true). In registration, an action from the first field moves focus; otherwise the
     * step submits only if send is enabled. Other action ids return false so the system handles
     * them.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        toolbarIntro.resetToDefaultText()
        when (actionId) {
            EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT -> {
                if (viewModel.currentMode == AuthenticatorSessionMode.Registration && v == etPassword) {
                    etPasswordVerify.requestFocus()
                } else if (btnSend.isEnabled) {
                    onClick(btnSend)
                }
                return true
            }
        }
        return false
    }

    override fun onClick(v: View) {
        if (viewModel.currentMode == AuthenticatorSessionMode.Authentication) {
            // The trim predicate strips spaces and control characters at both ends, so "  Ab1 "
            // reaches the validator as "Ab1".
            val value = etPassword.text.toString().trim { it <= ' ' }
            validator.validate(value)
        } else if (viewModel.currentMode == AuthenticatorSessionMode.Registration) {
            val value = etPassword.text.toString().trim { it <= ' ' }
            val valueDoubleCheck = etPasswordVerify.text.toString().trim { it <= ' ' }
            // Registration passes both trimmed values so the validator can check the pattern and
            // the match together.
            validator.validate(value, valueDoubleCheck)
        }
    }

    override fun onValidationSuccess(input: String) {
            // Only validated, trimmed text reaches the view model, wrapped as a PasswordInput.
            viewModel.provideInput(PasswordInput.create(input))
    }

    override fun onValidationFailed(reason: AuthenticatorValidator.FailReason) {
        // Every failure clears both fields and marks the main layout. The confirmation layout is
        // marked only for the REGEX and NO_MATCH reasons.
        etPassword.text = null
        etPasswordVerify.text = null
        etPasswordLayout.styledError = true
        when(reason) {
            // An EMPTY failure shows the too-short message and leaves focus where it is. Reasons
            // not listed fall through to the empty branch and show no message.
            AuthenticatorValidator.FailReason.EMPTY -> toolbarIntro.setNegativeText(formatString(R.string.ts_authenticator_password_error_too_short))
            AuthenticatorValidator.FailReason.REGEX -> {
                toolbarIntro.setNegativeText(formatString(R.string.ts_authenticator_password_error_reg_strength_validation_failed))
                etPasswordLayoutVerify.styledError = true
                etPassword.requestFocus()
            }
            AuthenticatorValidator.FailReason.NO_MATCH -> {
                toolbarIntro.setNegativeText(formatString(R.string.ts_authenticator_password_error_reg_no_match))
                etPasswordLayoutVerify.styledError = true
                etPassword.requestFocus()
            }
            else -> {
            }
        }
    }

    override fun onRegistrationFirstValidationSuccess() {
    }
}
