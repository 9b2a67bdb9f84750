package com.ts.sdk.ui.base.mvvm

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.ControlRequestType
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.sdk.ui.base.utils.parseAuthenticatorName
import com.ts.sdk.ui.controlflow.promise.ae.TSTSAuthenticatorErrorPromise
import com.ts.sdk.ui.uihandler.AuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.EscapeOptionsBar
import com.ts.sdk.ui.views.base.BaseSupportFragment
import timber.log.Timber

/**
 * The fragment for an authenticator such as password, pincode or biometric.
 *
 * Unless it is hosted in a parent fragment, this fragment observes the title,
 * introductions and error recovery changes of its view model.
 * It can also show a credential recovery button on a specified view.
 *
 * Navigation-back aborts the authentication; any other back click cancels
 * the authenticator.
 */
abstract class TSAuthenticatorFragment<VM : AuthenticatorBaseViewModel<*>> : BaseSupportFragment(),
    TSFragment<VM>, EscapeOptionsBar.EscapeOptionSelectedListener {

    override lateinit var viewModel: VM
    /**
     * Throws ClassCastException unless the view model's tsViewModel is a TSAuthenticatorViewModel
     * whose session is a TSAuthenticatorSession.
     */
    val mode: AuthenticatorSessionMode
        get() = ((viewModel.tsViewModel() as TSAuthenticatorViewModel<*, *>).session as TSAuthenticatorSession<*>).mode

    /**
     * These flags are read only in observerListeners, so an override must hold its value by the
     * time onViewCreated runs.
     */
    open val observeTitleChanges: Boolean = true
    open val observeIntroductionsChanges: Boolean = true
    open val observeErrorRecoveryChanges: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observerListeners()
    }

    protected fun observerListeners() {
        // Inside a parent fragment no observer is registered, leaving the toolbar title,
        // introduction and error recovery to the parent.
        if (appParentFragment != null) return

        if (observeTitleChanges) {
            observe(viewModel.titleObserver) { title -> toolbarView.setTitle(title) }
        }

        if (observeIntroductionsChanges) {
            observe(viewModel.introductionsObserver) {
                toolbarIntro.setDefaultText(it)
            }
        }

        if (observeErrorRecoveryChanges) {
            observe(viewModel.errorRecoveryObserver) { recoverableError ->
                val error = recoverableError.error
                // Each error recovery event gets its own promise, so one pending recovery cannot
                // answer another.
                val future = TSTSAuthenticatorErrorPromise(
                    error,
                    (viewModel.tsViewModel() as TSAuthenticatorViewModel<*, *>).session as TSAuthenticatorSession<*>
                )
                future.addListener(object :
                    ObservableFuture.Listener<AuthenticationErrorRecovery, Void> {

                    override fun onComplete(r: AuthenticationErrorRecovery) {
                        recoverableError.responseViewModel.provideErrorRecovery(r)
                    }

                    // A rejection carries no value, so it becomes Fail and the response view model
                    // always receives some recovery.
                    override fun onReject(e: Void?) {
                        recoverableError.responseViewModel.provideErrorRecovery(AuthenticationErrorRecovery.Fail)
                    }
                })
            }
        }
    }

    /**
     * Shows the recovery button when the authenticator provides a credential recovery escape option.
     * The button is underlined, labelled with the authenticator name and provides the escape option
     * when clicked. Nothing happens if there is no such escape option.
     * @param view The root view in which to find the recovery button
     * @param recoverButtonId The local id of the button on the layout. This is used to find the button by id.
     */
    fun addRecoveryButton(view: View, recoverButtonId: Int) {
        val recoveryText =
            (viewModel.authenticator.dataHolder as AuthenticatorDescription).credentialRecoveryEscapeOption
        // With no credential recovery escape option the button is left untouched and keeps its
        // layout visibility.
        if (recoveryText != null) {
            val recoverButton = view.findViewById<Button>(recoverButtonId)
            recoverButton.visibility = View.VISIBLE
            // OR keeps the existing paint flags and only adds the underline.
            recoverButton.paintFlags = recoverButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            val authName =
                (viewModel.authenticator.dataHolder as AuthenticatorDescription).parseAuthenticatorName(
                    viewModel as TSAuthenticatorViewModel<*, *>
                )
            val formatString = recoverButton.formatString(
                uiContext,
                com.ts.sdk.ui.R.string.ts_gen_recovery,
                authName
            )
            recoverButton.text = formatString
            // The click sends the escape option read here, not one read at click time.
            recoverButton.setOnClickListener { viewModel.provideEscapeOption(recoveryText) }
        }
    }

    override fun homeNavigationType(): HomeNavigationType = HomeNavigationType.Back

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        when (backClickType) {
            TSView.BackClickType.Navigation -> {
                Timber.i("onBackPressed() User called 'AbortAuthentication' by clicking navigation-back.")
                viewModel.provideControlRequest(ControlRequestType.AbortAuthentication)
            }
            else -> {
                Timber.i("onBackPressed() User called 'CancelAuthenticator' by clicking toolbar-back.")
                viewModel.provideCancelOrCancelEscape()
            }
        }
        // Both branches report the back press as consumed.
        return true
    }
}
