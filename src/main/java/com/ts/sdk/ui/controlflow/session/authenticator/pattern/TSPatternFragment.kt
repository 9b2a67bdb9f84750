/*
 * Hosts the pattern-drawing grid, sizes it from the view model and sends each finished drawing to
 * an AuthenticatorValidator, whose callbacks on this fragment update the toolbar text, clear the
 * grid or pass the accepted pattern to the view model. View-model observers handle retry errors,
 * expiry and restart by clearing the grid, and on expiry also by replacing the validator. In
 * registration mode a reset button is made visible after the first drawing is accepted and lets
 * the user start over. The validator is created by initViewByMode inside onViewCreated.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.pattern

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.annotation.LayoutRes
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.PatternInput
import com.ts.mobile.sdk.control.PatternInputView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.AuthenticatorValidator
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.uihandler.PatternAuthenticatorViewModel
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToPattern
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator

/**
 * `TSPatternFragment` is the default fragment handling the Pattern authenticator, which can be customized by passing a different
 * `fragmentClass` to `TSPatternSession`.
 *
 * The authentication pattern fragment hosts a `PatternInputView`, and that view can be modified by the client to include specific properties.
 */
open class TSPatternFragment<VM : PatternAuthenticatorViewModel> : TSAuthenticatorFragment<VM>(),
    PatternInputView.Listener,
    AuthenticatorValidator.ResponseListener {

    /**
     * Delays passed to resetPattern: the short one clears the grid after a first registration
     * drawing succeeds, the long one follows a rejected drawing or a retry error.
     */
    companion object {
        private val ARG_DELAY_RESTART = DefaultUIHandlerHostingContext.ARG_DEFAULT_DELAY
        private val ARG_DELAY_ERROR_RESTART = DefaultUIHandlerHostingContext.ARG_DEFAULT_DELAY_LONG
    }

    /**
     * Input view which will render the input for the user to draw a pattern using their finger on the screen
     */
    protected lateinit var inputView: PatternInputView

    /**
     * Null unless the mode is Registration; every use goes through ?. so other modes skip button
     * updates.
     */
    protected var btnReset: Button? = null

    /**
     * Validator implementation, details the validation behavior, which can be customized
     */
    protected lateinit var validator: AuthenticatorValidator

    /**
     * @suppress
     */
    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_PATTERN

    @LayoutRes
    override fun provideLayoutView(): Int? = R.layout.ts_authenticator_pattern

    /**
     * @suppress
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    /**
     * @suppress
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        inputView = view.findViewById<PatternInputView>(R.id.ts_pattern_input).apply {
            setDotSize(resources.getDimension(R.dimen.ts_padding01))
            setDotOnTouchSize(resources.getDimension(R.dimen.ts_padding03))
            setDotStrokeWidth(resources.getDimension(R.dimen.ts_padding_stroke))
        }
        // The view model supplies the number of columns and rows, and all configuration here is
        // done before build() is called.
        this.inputView.setDotsHorizontal(viewModel.patternWidth)
        this.inputView.setDotsVertical(viewModel.patternHeight)
        this.inputView.setListener(this)
        this.inputView.build()

        // A retry error clears the validator's stored input, hides the reset button, shows the
        // error text and clears the grid after the long delay; null values are ignored.
        observe(viewModel.errorRetryObserver) {
            it?.also { error ->
                validator.resetInput()
                btnReset?.isInvisible = true
                onError(error.introductions)
                inputView.resetPattern(ARG_DELAY_ERROR_RESTART)
            }
        }

        // Replacing the validator discards any first registration drawing it held, so the user
        // starts over after expiry.
        observe(viewModel.authenticatorExpiredObserver) {
            initViewByMode()
            toolbarIntro.setNegativeText(R.string.ts_gen_expired)
            inputView.resetPattern()
        }

        observe(viewModel.authenticatorRestartObserver) {
            inputView.resetPattern()
        }

        addRecoveryButton(view, R.id.ts_pattern_recovery_btn)

        this.initViewByMode()

        // Apply style to the various elements on the screen
        val attr = UIStyleAttributes(this)
        uiContext.applyStyleToPattern(attr, this.inputView)
        uiContext.applyStyleToSectionSeparator(
            attr,
            view.findViewById<View>(R.id.ts_pattern_section_separator)
        )

        // The reset button is looked up and wired only in registration mode.
        if (this.mode == AuthenticatorSessionMode.Registration) {
            btnReset = view.findViewById<Button>(R.id.ts_pattern_btn_reset).apply {
                setText(formatString(R.string.ts_authenticator_pattern_cta_reset))
                // Clearing the grid, the validator input and the toolbar text returns registration
                // to its first drawing; the button then hides itself.
                setOnClickListener {
                    inputView.resetPattern()
                    validator.resetInput()
                    toolbarIntro.resetToDefaultText()
                    this.isInvisible = true
                }
                uiContext.applyStyleToButtons(attr, this)
            }
        }
    }

    /**
     * Recreates the validator for the current mode of the fragment
     */
    protected fun initViewByMode() {
        // A new validator starts with no stored input, which is why the expiry observer calls
        // this.
        this.validator = AuthenticatorValidator(this, mode)
    }

    /**
     * Implement the Listener callbacks
     */
    override fun onStartedPattern(view: PatternInputView) {
        this.toolbarIntro.resetToDefaultText()
    }

    /**
     * Each completed drawing goes to the validator, whose outcome comes back through the
     * ResponseListener methods below.
     */
    override fun onDrawingComplete(view: PatternInputView, result: PatternInputView.Result) {
        validator.validate(result.pattern)
    }

    /**
     * Validator response listener related methods
     */
    private fun onError(error: String) {
        this.inputView.displayMode = PatternInputView.DisplayMode.Wrong
        this.toolbarIntro.setNegativeText(error)
    }

    override fun onValidationFailed(reason: AuthenticatorValidator.FailReason) {
        // Only NO_MATCH shows a message; for other reasons the grid is just cleared after the long
        // delay and the reset button hidden.
        if (reason == AuthenticatorValidator.FailReason.NO_MATCH)
            onError(formatString(R.string.ts_authenticator_pattern_mismatch))

        this.inputView.resetPattern(ARG_DELAY_ERROR_RESTART)
        btnReset?.isInvisible = true
    }

    /**
     * In registration, after the first drawing the grid clears after the short delay and the
     * toolbar asks for a repeat, with the reset button shown.
     */
    override fun onRegistrationFirstValidationSuccess() {
        this.inputView.resetPattern(ARG_DELAY_RESTART)
        this.toolbarIntro.setPositiveText(R.string.ts_authenticator_pattern_intro_repeat)
        btnReset?.isVisible = true
    }

    /**
     * Only a pattern string that passed validation reaches the view model, wrapped as
     * PatternInput.
     */
    override fun onValidationSuccess(input: String) {
        this.viewModel.provideInput(PatternInput.create(input))
    }
}
