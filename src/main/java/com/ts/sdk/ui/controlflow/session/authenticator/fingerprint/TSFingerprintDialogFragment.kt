/*
 * Shows fingerprint authentication in a dialog whose content is driven by the view model rather
 * than by direct calls. onCreateDialog binds the layout views and styles them from the "popup"
 * style. It then subscribes to three view-model streams: the title, the prompt controller and
 * error recoveries. Each prompt-controller update is read as a FingerprintControllerStateManager
 * snapshot. A pending show or hide request is applied once and then cleared, and title and message
 * text are written only when they differ from what is displayed. The hint colour and icon switch
 * between the normal and error styles. Error recoveries are resolved through an error promise and
 * handed back to the view model that raised them.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.fingerprint

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorViewModel
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.mvvm.tsViewModel
import com.ts.sdk.ui.controlflow.promise.ae.TSTSAuthenticatorErrorPromise
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.FingerprintAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.base.BaseAlertDialog
import com.ts.sdk.ui.views.base.BaseDialogFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToText
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.tintDrawable

import timber.log.Timber

@SuppressLint("NewApi")
/**
 * A dialog fragment used to display fingerprint authentication
 */
open class TSFingerprintDialogFragment<VM : FingerprintAuthenticatorViewModel> : TSFragment<VM>,
    BaseDialogFragment() {

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_FINGERPRINT

    override lateinit var viewModel: VM

    @LayoutRes
    override fun provideLayoutView(): Int? {
        return R.layout.ts_authenticator_fingerprint
    }

    protected lateinit var tvTitle: TextView
    protected lateinit var tvHint: TextView
    protected lateinit var ivHint: ImageView
    protected lateinit var btnContinue: TextView
    protected lateinit var dialogView: BaseAlertDialog

    /**
     * Creates the dialog, binds its views and applies the popup style.
     *
     * Sets the hint status and close button texts
     * Observes the title, the prompt controller and error recoveries of the view model
     * Cancels the dialog if the view model can't be loaded
     */
    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): BaseAlertDialog {
        // The base dialog is created first, before any of the view lookups below use providedView.
        dialogView = super.onCreateDialog(savedInstanceState)

        tvTitle = providedView.findViewById(R.id.ts_fingerprint_tv_title)
        tvHint = providedView.findViewById(R.id.ts_fingerprint_tv_status)
        ivHint = providedView.findViewById(R.id.ts_fingerprint_iv)
        btnContinue = providedView.findViewById(R.id.ts_fingerprint_btn_close)

        // Starting hint text, shown until the prompt controller supplies a message of its own.
        tvHint.text = formatString(R.string.ts_authenticator_fingerprint_status_hint)
        btnContinue.text = formatString(R.string.ts_gen_close)

        val popupStyle = UIStyleAttributes(this, "popup")
        providedView.setBackgroundColor(uiContext.getStyle(popupStyle, arrayOf()).backgroundColorHex)

        uiContext.applyStyleToText(popupStyle.copyWithTags("title"), tvTitle)
        uiContext.applyStyleToButtons(popupStyle, btnContinue)

        // Both styles and both tinted icons are built once here, so the observer below only swaps
        // between them. The second tag is null for the normal prompt and "error" for the error
        // variant.
        val promptStyle = uiContext.getStyle(popupStyle, arrayOf("fingerprint_prompt", null))
        val errorStyle = uiContext.getStyle(popupStyle, arrayOf("fingerprint_prompt", "error"))

        val normalDrawable = promptStyle.tintDrawable(context!!, R.drawable.ts_ic_fingerprint)
        val errorDrawable = errorStyle.tintDrawable(context!!, R.drawable.ts_ic_fingerprint)

        ivHint.background = normalDrawable

        try {

            observe(viewModel.titleObserver) { t -> tvTitle.text = t }

            providedView.findViewById<View>(R.id.ts_fingerprint_btn_close)
                .setOnClickListener({ viewModel.provideCancelOrCancelEscape() })

            // Updates that are not a FingerprintControllerStateManager are ignored.
            observe(viewModel.promptControllerObserver) {
                val ctr = (it as? FingerprintControllerStateManager) ?: return@observe

                ctr.shouldShow?.let { shouldShow ->
                    when (shouldShow) {
                        true -> dialogView.show()
                        false -> dialogView.hide()
                    }
                    // Clearing shouldShow means a later update that only changes text does not
                    // show or hide the dialog again.
                    ctr.resetShouldShow()
                }

                ctr.titleText?.let { titleText ->
                    if (tvTitle.text.toString() != titleText) {
                        tvTitle.text = titleText
                    }
                }

                // Comparing with the displayed text skips redundant writes. Colour and icon change
                // only together with a new message text, so a change of isErrorMessage alone with
                // identical text leaves the styling as it was.
                ctr.message?.let { message ->
                    if (tvHint.text.toString() != message) {
                        tvHint.text = message
                        if (ctr.isErrorMessage) {
                            tvHint.setTextColor(errorStyle.tintColorHex)

                            ivHint.background = errorDrawable
                        } else {

                            tvHint.setTextColor(promptStyle.tintColorHex)

                            ivHint.background = normalDrawable
                        }
                    }
                }
            }

            // The chosen recovery is passed to the response view model. If the promise is
            // rejected, AuthenticationErrorRecovery.Fail is passed instead, so the waiting side
            // gets an answer either way.
            observe(viewModel.errorRecoveryObserver) { it ->
                TSTSAuthenticatorErrorPromise(it.error, viewModel.tsViewModel<TSAuthenticatorViewModel<*, *>>().session)
                    .addListener(object : ObservableFuture.Listener<AuthenticationErrorRecovery, Void> {
                        override fun onComplete(r: AuthenticationErrorRecovery) {
                            it.responseViewModel.provideErrorRecovery(r)
                        }

                        override fun onReject(error: Void?) {
                            it.responseViewModel.provideErrorRecovery(AuthenticationErrorRecovery.Fail)
                        }
                    })
            }

        } catch (npe: NullPointerException) {

            // A NullPointerException from any of the subscriptions above is taken to mean the
            // session has ended. The dialog is cancelled but is still returned.
            Timber.w("Failed to load view model, assuming session was ended")
            dialogView.cancel()
        }

        return dialogView
    }
}
