/*
 * Collects a display name for a FIDO2 authenticator step, reusing the password layout, and passes
 * it to the view model as a Fido2InputResponse. onViewCreated binds the views, starts the send
 * button disabled, subscribes to the view model's retry, expiry and restart events, and then
 * installs the text watcher through initViewByMode. The watcher enables sending while the field
 * holds text, and clears the error styling on the first input after an error. Both the button and
 * the keyboard send, next and done actions lead to onClick, which trims the text and calls
 * provideInput. onViewCreated must run before any other member touches the lateinit views.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.password

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputLayout
import com.ts.mobile.sdk.Fido2InputResponse
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.showKeyboard
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.applyStyleToTextInputs
import com.ts.sdk.ui.views.styles.styledError

/**
 * Base class to support FIDO2 display name input.
 *
 * Default layout is: R.layout.ts_authenticator_password
 *
 * To customize input field, you can overwrite default button label and support TextWatcher
 * by subclassing [TSFido2Fragment]
 */
@Suppress("TooManyFunctions")
open class TSFido2Fragment<VM : TSFido2ViewModel<*>> : TSAuthenticatorFragment<VM>(),
    TextView.OnEditorActionListener, View.OnClickListener {

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_FIDO2

    /**
     * Bound in onViewCreated; reading these earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var etDisplayNameLayout: TextInputLayout
    protected lateinit var etDisplayName: EditText
    protected lateinit var btnSend: Button

    /**
     * Held so initViewByMode can remove the previous watcher before adding a new one; otherwise
     * each expiry would stack another watcher that fires on every edit.
     */
    private var textWatcher: TextWatcher? = null

    @LayoutRes
    override fun provideLayoutView() = R.layout.ts_authenticator_password

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        etDisplayNameLayout = view.findViewById(R.id.ts_input_et_layout)
        etDisplayName = view.findViewById(R.id.ts_input_et)

        btnSend = view.findViewById<Button>(R.id.ts_input_btn_send).apply {
            text = view.formatString(uiContext, R.string.ts_authenticator_password_cta_positive)
            setOnClickListener(this@TSFido2Fragment)
            // Starts disabled to match the initially empty field, which produces no watcher
            // callback of its own.
            isEnabled = false
        }

        // Clearing the field fires the watcher with empty text, which disables the send button;
        // the error style is set afterwards, so the watcher's empty branch leaves it in place.
        observe(viewModel.errorRetryObserver, Observer { authentication ->
            etDisplayName.setText(null)
            etDisplayNameLayout.styledError = true
            toolbarIntro.setNegativeText(authentication.introductions)
            etDisplayName.requestFocus()
        })

        // The watcher is reinstalled before the field is cleared, so exactly one watcher sees the
        // cleared text.
        observe(viewModel.authenticatorExpiredObserver, Observer {
            initViewByMode()
            etDisplayName.setText(null)
            etDisplayNameLayout.styledError = true
            toolbarIntro.setNegativeText(R.string.ts_gen_expired)
        })

        observe(viewModel.authenticatorRestartObserver, Observer {
            etDisplayName.setText(null)
        })
        // Set in code, so plain, unmasked text applies whatever input type the layout declares.
        etDisplayName.inputType = InputType.TYPE_CLASS_TEXT

        initViewByMode()

        // Apply styling
        val attributes = UIStyleAttributes(this)
        uiContext.run {
            applyStyleToTextInputs(attributes, etDisplayNameLayout)
            applyStyleToButtons(attributes, btnSend)
            applyStyleToSectionSeparator(
                attributes,
                view.findViewById<View>(R.id.ts_password_textual_section_separator)
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, and is skipped while the fragment has no activity.
        activity?.let { activity -> activity.showKeyboard(etDisplayName) }
    }

    private fun initViewByMode() {
        textWatcher?.let { etDisplayName.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The first non-empty edit after an error clears the error style and restores the
                // default intro, but only when the intro was changed or the error style is still
                // shown.
                if (s.isNotEmpty()) {
                    // Example: after a retry error, styledError is true; typing "k" clears the
                    // style, resets the intro and enables sending, while later keystrokes skip
                    // this reset.
                    if (!toolbarIntro.isDefaultText || etDisplayNameLayout.styledError) {
                        etDisplayNameLayout.styledError = false
                        toolbarIntro.resetToDefaultText()
                    }
                    btnSend.isEnabled = true
                    etDisplayNameLayout.isSelected = true
                } else {
                    btnSend.isEnabled = false
                    etDisplayNameLayout.isSelected = false
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) = Unit
        }
        textWatcher = watcher
        etDisplayName.addTextChangedListener(watcher)

        etDisplayName.setOnEditorActionListener(this)
    }

    /**
     * The intro is reset on any editor action. Send, next and done return true even when the
     * button is disabled, so an empty field consumes the action without submitting; other actions
     * return false and fall back to default handling.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        toolbarIntro.resetToDefaultText()
        return when (actionId) {
            EditorInfo.IME_ACTION_SEND,
            EditorInfo.IME_ACTION_NEXT,
            EditorInfo.IME_ACTION_DONE -> {
                if (btnSend.isEnabled) {
                    onClick(btnSend)
                }

                true
            }
            else -> false
        }
    }

    override fun onClick(v: View) {
        // Example: "  key 1 " is sent as "key 1". A whitespace-only entry enables the button but
        // is sent as an empty string.
        val displayName = etDisplayName.text.toString().trim()

        viewModel.provideInput(Fido2InputResponse.create(displayName))
    }
}
