/*
 * Runs the signed-in user's screen: a welcome line, a TOTP button, a QR scanner, and handlers for
 * four result streams from the view model. onViewCreated binds the views, sets up the button and
 * greeting, then subscribes the anonymous, authentication, session and logout observers. A scanned
 * QR string goes to the view model. A finished authentication or settings session posts a logout,
 * and a finished logout swaps in LoginSuccessFragment. Failures, other than user cancellation in
 * three of the observers, remove the views hosted under the client context and show a snackbar.
 */
package com.zalrivia.eac.bound

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout

import com.zalrivia.eac.R
import com.zalrivia.eac.customs.SETTINGS
import com.zalrivia.eac.customs.sessionErrorMessage
import com.zalrivia.eac.customs.showSnackbarError
import com.zalrivia.eac.frag.BaseQrViewFragment
import com.zalrivia.eac.login.LoginSuccessFragment
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.AuthenticationResult
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.utils.contains
import com.ts.sdk.ui.base.utils.modify
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.TSObserver
import com.ts.sdk.ui.views.QrScannerView
import com.ts.sharedui.arch.InvokeConfig
import com.ts.sharedui.provision.ActionKeys
import com.ts.sharedui.provision.ExecutionType
import com.ts.sharedui.provision.TSAction
import com.ts.sharedui.provision.TSInvocationType
import com.ts.sharedui.provision.TSJourney

import timber.log.Timber

class BoundUserFragment : BaseQrViewFragment() {
    /**
     * These lateinit views are assigned only in onViewCreated, so any earlier access throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var drawerLayout: DrawerLayout
    protected lateinit var tvHello: TextView
    protected lateinit var btnGenerateTotp: Button

    companion object{
        /**
         * Key applied with modify() when onSessionObserver builds the client context for the
         * silent logout after a settings flow.
         */
        const val LOGOUT_SILENTLY = "LOGOUT_SILENTLY"
    }

    override fun provideLayoutView(): Int = R.layout.bound_user_screen

    /**
     * Built lazily on the activity's main looper. Logout calls are posted through it, so they run
     * on a later main-thread pass instead of inside the observer callback that triggered them.
     */
    protected val handler: Handler by lazy { Handler(containerActivity.mainLooper) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        qrScannerView = view.findViewById(R.id.ts_qr_scanner_view)
        qrScannerView.applyStyleBundle(styleBundle)
        // The listener is bound to viewLifecycleOwner, so scan callbacks follow the view's
        // lifetime rather than the fragment's.
        qrScannerView.setListener(viewLifecycleOwner, this)
        floatingView = view.findViewById(R.id.ftv_qr_hint)
        drawerLayout = view.findViewById(R.id.drawer_layout)
        tvHello = view.findViewById(R.id.tv_hello)
        btnGenerateTotp = view.findViewById(R.id.btnGenerateTotp)
        // setupTotpButton and setWelcomeMessage read btnGenerateTotp and tvHello, so the
        // findViewById assignments above must come first.
        setupTotpButton(view)
        setWelcomeMessage(view)

        // All four observers are registered against viewLifecycleOwner, so their callbacks are
        // tied to this view instance.
        viewModel.anonymousObserver.observe(viewLifecycleOwner, onAnonymousObserver())
        viewModel.authenticationObserver.observe(viewLifecycleOwner, onAuthenticationObserver())
        viewModel.sessionObserver.observe(viewLifecycleOwner, onSessionObserver())
        viewModel.logoutObserver.observe(viewLifecycleOwner, onLogoutObserver())

        rootView = view
        uiApplier.applyScreen(this, view)
    }

    var rootView: View? = null

    protected fun setupToolbar(view: View) {
        toolbarView.title = ""
        toolbarIntro.hide()
    }

    protected fun setWelcomeMessage(view: View) {
        val username = viewModel.username
        // The view model's username fills the placeholder of the login_hello_user string resource.
        tvHello.text = getString(R.string.login_hello_user, username)
    }

    protected fun setupTotpButton(view: View) {

        // The action is resolved once, and the click listener captures that same instance, so the
        // enabled check and the invoked action always agree.
        val action = getTotpAction()

        // The button stays clickable only when the view model reports this action as provisioned.
        // It is not re-checked after setup.
        btnGenerateTotp.isEnabled = isTotpEnabled(action)

        btnGenerateTotp.setOnClickListener {
            viewModel.totp(action)
        }
        // OR keeps the button's existing paint flags and only adds underlining.
        btnGenerateTotp.paintFlags = btnGenerateTotp.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    private fun isTotpEnabled(action: TSJourney): Boolean {
        return viewModel.totpProvisioned(action)
    }

    // Falls back to a default soft-token action when the user association has no TOTP action
    private fun getTotpAction(): TSAction {
        // findAction is queried with the key "totp". The fallback is keyed "soft_token", invoked
        // as TOTP with regular execution.
        return viewModel.userAssociation.findAction("totp")
            ?: TSAction(
                "soft_token",
                null,
                TSInvocationType.TOTP,
                ExecutionType.REGULAR,
                "default"
            )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The home item opens the drawer from the start edge and consumes the event. Every other
        // item is passed to the superclass.
        return when (item.itemId) {
            android.R.id.home -> {
                drawerLayout.openDrawer(Gravity.START)
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onAcquisitionComplete(view: QrScannerView, response: String) {
        // The hint changes to the verifying message before the request starts. Any failure is
        // passed back to onAcquisitionError with the same scanner view.
        floatingView.setText(R.string.enroll_verifying_qr)
        viewModel.qrCodeAcquiredForBound(response) { error ->
            onAcquisitionError(view, error)
        }
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        Timber.d("scan qr fragment onBackPressed")
        // Cancels any scan in progress and returns false, so this fragment does not consume the
        // back press.
        qrScannerView.cancelScan()
        return false
    }

    protected fun onAuthenticationObserver() =
        object : TSObserver<AuthenticationResult, AuthenticationError>() {
            override fun onComplete(result: AuthenticationResult) {
                Timber.d("Authenticate() completed. cc: ${clientContext}")
                // The safe cast gives null both when "ts_action" is absent and when it holds
                // something other than a TSAction.
                val action: TSAction? = clientContext?.get("ts_action") as?  TSAction
                // Logout follows authentication only for a present, non-settings action. The
                // settings case is left to onSessionObserver, which logs out silently.
                if (action != null && action.key != ActionKeys.SETTINGS) {
                    handler.post {
                        viewModel.logout(TSAction("logout"))
                    }
                }
            }

            override fun onReject(err: AuthenticationError) {
                Timber.e("Authentication failed for %s with %s.. ", err.errorCode, err.message)
                // User cancellation is ignored. Other errors surface only when a client context
                // exists to clear views from.
                if (err.errorCode != AuthenticationErrorCode.UserCanceled) {
                    // client context may be null
                    clientContext?.let { cc ->
                        DefaultUIHandlerHostingContext.removeViews(cc)
                            val parent = errorRootView
                            // The !! throws NullPointerException if sessionErrorMessage yields
                            // null for this error and context.
                            val messageRes = sessionErrorMessage(err, cc)!!
                            showSnackbarError(err, parent, messageRes)
                    }
                }
            }
        }

    protected fun onAnonymousObserver() =
        object : TSObserver<AuthenticationResult, AuthenticationError>() {
            override fun onComplete(result: AuthenticationResult) {

                Timber.d("onAnonymousObserver() completed. cc: ${clientContext}")
                clientContext?.apply {
                    // On success the anonymous flow only clears the views hosted under its client
                    // context.
                    DefaultUIHandlerHostingContext.removeViews(this)
                }
            }

            override fun onReject(err: AuthenticationError) {
                Timber.e("Anonymous invokation failed for %s with %s.. ", err.errorCode, err.message)
                if (err.errorCode != AuthenticationErrorCode.UserCanceled) {
                    // client context may be null
                    clientContext?.let { cc ->
                        DefaultUIHandlerHostingContext.removeViews(cc)
                        val parent = errorRootView
                        val messageRes = sessionErrorMessage(err, cc)!!
                        showSnackbarError(err, parent, messageRes)
                    }
                }
            }
        }

    protected fun onSessionObserver() =
        object : TSObserver<Boolean, AuthenticationError>() {
            override fun onComplete(result: Boolean) {
                Timber.d("onSessionObserver() completed. cc: ${clientContext}")
                // A "ts_skip_ui" entry makes both callbacks return early, with no logout and no
                // snackbar.
                if (clientContext.contains("ts_skip_ui")) {
                    return
                }
                val action: TSAction? = clientContext?.get("ts_action") as?  TSAction
                if (action != null && action.key == ActionKeys.SETTINGS) {
                    // Instead of reusing the current context, a fresh context carrying only
                    // LOGOUT_SILENTLY is sent, together with shouldRemoveUI = true.
                    val newClientContext = mutableMapOf<String, Any>().apply { modify(LOGOUT_SILENTLY) }
                    handler.post {
                        viewModel.logout(TSAction("logout"), InvokeConfig(newClientContext, shouldRemoveUI = true))
                    }
                }
            }

            override fun onReject(err: AuthenticationError) {
                Timber.e("onSessionObserver failed for %s with %s.. ", err.errorCode, err.message)
                if (clientContext.contains("ts_skip_ui")) {
                    return
                }
                if (err.errorCode != AuthenticationErrorCode.UserCanceled) {
                    // client context may be null
                    clientContext?.let { cc ->
                        DefaultUIHandlerHostingContext.removeViews(cc)
                        val parent = errorRootView
                        val messageRes = sessionErrorMessage(err, cc)!!
                        showSnackbarError(err, parent, messageRes)
                    }
                }
            }
        }

    protected fun onLogoutObserver(): TSObserver<Boolean, AuthenticationError> {
        return object : TSObserver<Boolean, AuthenticationError>() {
            override fun onComplete(result: Boolean) {
                Timber.i("Logout completed")
                // Any completed logout, whatever the boolean result, replaces this screen with
                // LoginSuccessFragment.
                containerActivity.switchFragment(LoginSuccessFragment())

            }

            override fun onReject(err: AuthenticationError) {
                // Unlike the other observers, this one has no UserCanceled check, so a cancelled
                // logout still shows the snackbar when a client context exists.
                Timber.e("Logout failed for %s with %s.. ", err.errorCode, err.message)
                // client context may be null
                clientContext?.let { cc ->
                    DefaultUIHandlerHostingContext.removeViews(cc)
                    val parent = errorRootView
                    val messageRes = sessionErrorMessage(err, cc)!!
                    showSnackbarError(err, parent, messageRes)
                }

            }
        }
    }

}
