/*
 * Runs the pincode entry screen: it sets up a numeric input with hidden digits, passes each
 * completed entry to an AuthenticatorValidator, and hands validated pins to the view model. The
 * validator is built from the session mode in initViewByMode and reports back through this
 * fragment's ResponseListener methods. In registration mode, a first accepted entry asks for a
 * repeat and shows the restart button, and a mismatch clears the input and shows an error.
 * Observers for retry errors, expiry and restart each clear the input view, and expiry also builds
 * a new validator.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.pincode

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.PinInput
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.AuthenticatorValidator
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.delayUI
import com.ts.sdk.ui.base.utils.showKeyboard
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.uihandler.PincodeAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticationError
import com.ts.sdk.ui.views.PinInputView
import com.ts.sdk.ui.views.base.InputCodeViewApplier
import com.ts.sdk.ui.views.base.OnInputCompletedListener
import com.ts.sdk.ui.views.base.OnInputStartedListener
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.UIStyleAttributes

/**
 * Pincode authenticator screen. In registration mode the pincode is entered twice: <BR/>
 * - First run: the entered pincode is kept <BR/>
 * - Second run: the entered pincode must match the first one <BR/>
 */
open class TSPincodeFragment<VM : PincodeAuthenticatorViewModel> : TSAuthenticatorFragment<VM>(),
    OnInputStartedListener, OnInputCompletedListener, AuthenticatorValidator.ResponseListener {

    @LayoutRes
    override fun provideLayoutView(): Int? = R.layout.ts_authenticator_pin

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_PINCODE

    /**
     * Assigned by initViewByMode and replaced when the authenticator expires, so callbacks read
     * this field each time rather than keeping an older instance.
     */
    protected lateinit var validator: AuthenticatorValidator

    protected lateinit var inputView: PinInputView
    /**
     * Stays null unless the mode is Registration, so the ?. visibility changes elsewhere do
     * nothing in other modes.
     */
    protected var btnReset: Button? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inputView = view.findViewById(R.id.ts_pin_input)

        val attributes = UIStyleAttributes(this)

        uiContext.applyStyleToSectionSeparator(attributes, view.findViewById<View>(R.id.ts_authenticator_pin_section_separator))

        // numeric input with hidden digits
        inputView.init(styleBundle, viewModel.codeLength, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        inputView.setOnInputStartedListener(this)
        inputView.setOnInputCompletedListener(this)

        // A retry error clears both the validator's stored input and the typed digits, and shows
        // the introductions carried by the error.
        observe(viewModel.errorRetryObserver, object : Observer<TSDAuthenticationError> {
            override fun onChanged(e: TSDAuthenticationError) {
                validator.resetInput()
                toolbarIntro.setNegativeText(e.introductions)
                inputView.setError(true)
                btnReset?.visibility = View.INVISIBLE
                (inputView as InputCodeViewApplier).reset()
            }
        })

        // Building a new validator from the current mode discards any first registration entry the
        // old one was holding, so a registration starts over after expiry.
        observe(viewModel.authenticatorExpiredObserver, object : Observer<AuthenticatorSessionMode?> {
            override fun onChanged(mode: AuthenticatorSessionMode?) {
                initViewByMode()
                toolbarIntro.setNegativeText(R.string.ts_gen_expired)
                (inputView as InputCodeViewApplier).reset()
            }
        })

        observe(viewModel.authenticatorRestartObserver, object : Observer<Unit> {
            override fun onChanged(t: Unit?) {
                (inputView as InputCodeViewApplier).reset()
                activity?.let {
                    it.showKeyboard()
                }
            }
        })

        initViewByMode()

        addRecoveryButton(view, R.id.ts_pin_recovery_btn)

        // The restart button is only looked up and wired in registration mode, where it lets the
        // user abandon the first entry and begin the two-step entry again.
        if(mode == AuthenticatorSessionMode.Registration) {
            val btnReset = view.findViewById<Button>(R.id.ts_pin_btn_reset)
            btnReset.text = this.formatString(R.string.ts_gen_restart)

            uiContext.applyStyleToButtons(attributes, btnReset)

            btnReset.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    (inputView as InputCodeViewApplier).reset()
                    validator.resetInput()
                    toolbarIntro.resetToDefaultText()
                    this@TSPincodeFragment.btnReset?.visibility = View.INVISIBLE
                }
            })
            // The local val shadows the property, so this line stores the button in the field, and
            // the click handler reaches that field through this@TSPincodeFragment.
            this.btnReset = btnReset
        }
    }

    protected fun initViewByMode() {
        validator = AuthenticatorValidator(this, mode)
    }

    override fun onInputStarted() {
        inputView.setError(false)
        toolbarIntro.resetToDefaultText()
    }

    /**
     * Validation is not run inside the input callback itself: it is wrapped in a Runnable and
     * scheduled through delayUI with the fragment's view.
     */
    override fun onInputCompleted(input: String) {
        Runnable {
            validator.validate(input)
        }.delayUI(view)
    }

    /**
     * The first registration entry was accepted, so the digits are cleared for the repeat entry
     * and the restart button becomes visible.
     */
    override fun onRegistrationFirstValidationSuccess() {
        (inputView as InputCodeViewApplier).reset()
        toolbarIntro.setPositiveText(R.string.ts_authenticator_pin_intro_repeat)
        btnReset?.visibility = View.VISIBLE
    }

    /**
     * Only input that passed the validator reaches the view model, wrapped as a PinInput.
     */
    override fun onValidationSuccess(input: String)  {
        viewModel.provideInput(PinInput.create(input))
    }

    /**
     * The reason is not inspected, so every failure shows the registration mismatch message.
     */
    override fun onValidationFailed(reason: AuthenticatorValidator.FailReason) {
        toolbarIntro.setNegativeText(R.string.ts_authenticator_pin_error_reg_no_match)

        (inputView as InputCodeViewApplier).reset()
        inputView.setError(true)
        btnReset?.visibility = View.INVISIBLE
    }
}
