/*
 * Runs the QR enrollment screen: a scanned code, or one passed in as the host activity's
 * "deeplink" intent extra, goes to the view model, and the screen then reacts to three view-model
 * observers. When SDK initialisation completes, it posts an anonymous "qr_bind" action built from
 * values in clientContext. If that action succeeds, or a logout succeeds, the screen moves to
 * BindSuccessFragment. If the anonymous action fails, the screen either re-initialises once when
 * clientContext asks for a background restart, or removes the hosted SDK views and shows an error
 * snackbar.
 */
package com.zalrivia.eac.enroll

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.zalrivia.eac.R
import com.zalrivia.eac.customs.showSnackbarError
import com.zalrivia.eac.frag.BaseFragment
import com.zalrivia.eac.frag.BaseQrViewFragment
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationResult
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.TSObserver
import com.ts.sdk.ui.views.QrScannerView
import com.ts.sharedui.arch.InvokeConfig
import com.ts.sharedui.provision.ExecutionType
import com.ts.sharedui.provision.TSAction
import com.ts.sharedui.provision.TSInvocationType
import org.json.JSONObject
import timber.log.Timber

open class EnrollFragment : BaseQrViewFragment() {

    // -------------------------------------------------- Privates ----------------------------------------------------
    internal val handler: Handler by lazy { Handler(requireActivity().mainLooper) }

    // -------------------------------------------------- BaseFragment implementation ---------------------------------
    override fun provideLayoutView(): Int {
        return R.layout.enrollment_screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // floatingView and qrScannerView are inherited fields; they are assigned here before the
        // scanner is styled or given a listener.
        floatingView = view.findViewById(R.id.ftv_qr_hint)
        qrScannerView = view.findViewById(R.id.ts_qr_scanner_view)
        qrScannerView.applyStyleBundle(styleBundle)
        // This fragment is the scanner listener, so scan results arrive in onAcquisitionComplete.
        qrScannerView.setListener(viewLifecycleOwner, this)

        val toolbarIntro: View = view.findViewById(R.id.toolbar)
        toolbarIntro.visibility = View.GONE
        // All three observers are scoped to the view lifecycle owner, not the fragment, so they
        // are tied to this view instance.
        viewModel.initSDKObserver.observe(viewLifecycleOwner, onInitSDKObserver())
        viewModel.anonymousObserver.observe(viewLifecycleOwner, onCompleteAnonymous())
        viewModel.logoutObserver.observe(viewLifecycleOwner, onCompleteLogout())

        activity?.also { safeActivity ->
            safeActivity.intent?.also { safeIntent ->
                // extract deep link arg
                val uriString = safeIntent.getStringExtra("deeplink")

                // The extra is removed before it is processed, so a recreated view that reads the
                // same activity intent does not submit the same link twice.
                if(uriString != null) {
                    // consume the deep link extra from the host activity intent
                    activity?.intent?.removeExtra("deeplink")
                    // A failed deep link is only logged, while a failed scan goes to
                    // onAcquisitionError.
                    viewModel.qrCodeAcquired(uriString) {
                        Timber.w("onViewCreated: failed to create deep-link scheme with uri $uriString")
                    }
                }
            }
        }
    }

    override fun onAcquisitionComplete(view: QrScannerView, response: String) {
        Timber.d("onAcquisitionComplete() qr: %s", response)
        // The hint shows the verifying text while the view model checks the code; errors are
        // handed back with the scanner view.
        floatingView.setText(R.string.enroll_verifying_qr)
        viewModel.qrCodeAcquired(response) { error -> onAcquisitionError(view, error) }
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        Timber.d("scan qr fragment onBackPressed")
        // Returning true reports the back press as handled here after the scan is cancelled.
        qrScannerView.cancelScan()
        return true
    }

    override fun homeNavigationType(): BaseFragment.HomeNavigationType {
        return BaseFragment.HomeNavigationType.Back
    }

    // -------------------------------------------------- Privates ----------------------------------------------------

    private fun onInitSDKObserver(): TSObserver<Boolean, AuthenticationError> {
        return object : TSObserver<Boolean, AuthenticationError>() {
            override fun onComplete(data: Boolean) {
                Timber.d("Transmit SDK initialised successfully")
                // Nothing is posted if the fragment has no context.
                context?.apply {
                    // Both keys stay in clientContext, so a restart in background runs the same
                    // policy with the same parameters.
                    val provisionPolicyId = clientContext?.get("provision_policy_id") as? String
                    val provisioningUrl = clientContext?.get("provisioning_url") as? JSONObject
                    // The anonymous call is deferred to the main looper and does not run inside
                    // this callback.
                    handler.post {
                        viewModel.anonymous(
                            action = TSAction(invocationType = TSInvocationType.ANONYMOUS, key = "qr_bind", journeyId = provisionPolicyId, executionType = ExecutionType.REGULAR),
                            invokeConfig = InvokeConfig(clientContext = clientContext, invokeParams = provisioningUrl, shouldRemoveUI = true)
                        )
                    }
                }
            }

            override fun onReject(error: AuthenticationError) {
                Timber.e("Could not initialise Transmit SDK" + error.message)
                // This error is shown on the container activity's rootView, unlike the other
                // rejections, which use errorRootView.
                showSnackbarError(error, containerActivity.findViewById(R.id.rootView), R.string.enroll_couldnot_init_sdk)
            }
        }
    }

    private fun onCompleteAnonymous(): TSObserver<AuthenticationResult, AuthenticationError> {
        return object : TSObserver<AuthenticationResult, AuthenticationError>() {
            override fun onComplete(data: AuthenticationResult) {
                Timber.d("Anonymous policy completed")
                // An association without a user id leaves userId as an empty string.
                viewModel.userId = viewModel.provision.userAssociation.userId?:""
                viewModel.provision.userAssociation.authServer
                // finish enroll, show success screen
                containerActivity.switchFragment(BindSuccessFragment())
            }

            override fun onReject(error: AuthenticationError) {
                Timber.e("Enrollment failed for %s with %s.. ", error.errorCode, error.message)

                // restart the policy in background when requested
                if (clientContext?.get("restartPolicyInBackground") == true) {
                    clientContext?.remove("restartPolicyInBackground")
                    // If initialisation succeeds again, onInitSDKObserver posts the same anonymous
                    // action with the same clientContext keys.
                    viewModel.initialize(clientContext)
                } else {
                    // The SDK-hosted views are removed before the snackbar is shown.
                    clientContext?.apply { DefaultUIHandlerHostingContext.removeViews(this) }
                    showSnackbarError(error, errorRootView, R.string.enroll_enrollment_failed)
                }
            }
        }
    }

    private fun onCompleteLogout(): TSObserver<Boolean, AuthenticationError> {
        return object : TSObserver<Boolean, AuthenticationError>() {
            override fun onComplete(data: Boolean) {
                Timber.d("Logout completed")
                // A completed logout goes to the same success screen as a completed enrollment.
                containerActivity.switchFragment(BindSuccessFragment())
            }

            override fun onReject(error: AuthenticationError) {
                Timber.e("Logout failed for %s with %s.. ", error.errorCode, error.message)
                clientContext?.apply { DefaultUIHandlerHostingContext.removeViews(this) }
                showSnackbarError(error, errorRootView, R.string.error_logout_failed)
            }
        }
    }
}
