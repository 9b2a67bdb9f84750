/*
 * Base fragment for QR-scanning screens: each time it resumes it starts the scanner if camera
 * permission is granted, and it answers scanner callbacks by showing hints or errors on a floating
 * toast view. Subclasses must assign qrScannerView and floatingView before onResume runs, because
 * both are lateinit. An acquisition error with no message just restarts the scan. An error
 * matching the wrong-QR string is shown, and 200 ms later the activity indicator is turned off and
 * scanning restarts.
 */
package com.zalrivia.eac.frag

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView

import com.zalrivia.eac.ErrorApplier
import com.zalrivia.eac.R
import com.zalrivia.eac.act.ContainerActivity
import com.ts.sdk.ui.base.utils.checkSelfPermissionCompat
import com.ts.sdk.ui.base.utils.getRunningActivity
import com.ts.sdk.ui.uihandler.DefaultUIHandlerFragmentTransactionListener
import com.ts.sdk.ui.views.FloatingToastView
import com.ts.sdk.ui.views.QrScannerView

import timber.log.Timber

abstract class BaseQrViewFragment : BaseFragment(), QrScannerView.Listener {
    protected lateinit var qrScannerView: QrScannerView
    protected lateinit var floatingView: FloatingToastView

    val containerActivity get() = activity as ContainerActivity
    open val errorRootView: View get() = view!!

    private val errorApplier = ErrorApplier()

    /**
     * Returns true for every permission, so callers are always told to show a rationale.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()

        val appContext = requireContext()
        // Without the camera grant nothing starts here; the scan begins on a later resume once
        // permission is present.
        if (appContext.checkSelfPermissionCompat(
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            showQrScannerView()
        }
    }

    fun showQrScannerView() {
            val activity = requireActivity()
            qrScannerView.startScan()
            floatingView.setText(R.string.enroll_scan)
    }

    override fun onAcquisitionError(
        view: QrScannerView,
        error: Throwable
    ) {
        Timber.e("onAcquisitionError() error: ${error.cause}")
        val message = error.message
        // A message-less error restarts scanning silently, with no error styling.
        if (message == null) {
            qrScannerView.startScan()
            return
        }
        // Error styling is applied before the message check, so other messages get it too but keep
        // the previous text and do not restart the scan.
        errorApplier.applyError(floatingView as TextView, view.context, true)
        if (message == (getString(R.string.enroll_wrong_qr))) {
            Timber.e("onAcquisitionError() starting scan again")
            floatingView.setText(error.message)
            // The restart runs on the toast view's handler, 200 ms after the error text is shown.
            floatingView.handler.postDelayed(
                {
                    (getRunningActivity() as? DefaultUIHandlerFragmentTransactionListener)
                        ?.requestActivityIndicator(false, null)
                    qrScannerView.startScan()
                },
                200
            )
        }
    }

    override fun onNewHint(view: QrScannerView, hint: String?) {
        if (hint != null) {
            // Returns when the fragment is detached, so no styling is applied.
            context ?: return
            // Passing false switches the toast back from error styling to hint styling.
            errorApplier.applyError(floatingView as TextView, view.context, false)
            floatingView.setText(hint)
        }
    }

    interface ErrorApplierInterface {
        fun applyError(view: TextView?, context: Context, isError: Boolean)
    }
}
