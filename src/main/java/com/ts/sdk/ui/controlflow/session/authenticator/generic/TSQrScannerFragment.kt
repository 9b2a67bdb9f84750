/*
 * Scans a QR code with the camera and hands the scanned text to the view model. Once the view is
 * created, the scanner and hint views get the style bundle and the fragment registers itself as
 * the scanner's listener. Each resume starts scanning only if the camera permission is already
 * held, and a later grant restarts scanning. A result is base64-decoded when shouldDecode() is
 * true, passed to provideInput, and scanning is then cancelled. Error messages go to the toolbar,
 * and hints go to the floating toast view.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.Manifest
import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes

import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.utils.fromBase64
import com.ts.sdk.ui.base.utils.requestPermission
import com.ts.sdk.ui.base.utils.requestPermissionResult
import com.ts.sdk.ui.base.utils.shouldDecode
import com.ts.sdk.ui.uihandler.ScanQRViewModel
import com.ts.sdk.ui.views.FloatingToastView
import com.ts.sdk.ui.views.QrScannerView
import com.ts.sdk.ui.views.base.BaseSupportFragment

import timber.log.Timber

/** QR Code Scanner Fragment. */
open class TSQrScannerFragment<VM> : BaseSupportFragment(), TSFragment<VM>, QrScannerView.Listener where VM : ScanQRViewModel {

    @LayoutRes
    override fun provideLayoutView(): Int = R.layout.ts_generic_scan_qr

    override lateinit var viewModel: VM

    protected lateinit var qrScannerView: QrScannerView

    protected lateinit var ftvHint: FloatingToastView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        qrScannerView = view.findViewById(R.id.ts_fragment_qr_input)
        ftvHint = view.findViewById(R.id.ts_fragment_qr_ftv)

        // notify child components of the current style
        qrScannerView.applyStyleBundle(styleBundle)
        ftvHint.applyStyleBundle(styleBundle)
        // Registers this fragment for results, errors and hints, passing the view lifecycle owner
        // along with it.
        qrScannerView.setListener(viewLifecycleOwner, this@TSQrScannerFragment)
    }

    override fun onResume() {
        super.onResume()
        showQRFormatView()
    }

    fun showQRFormatView(shouldResetToolbar: Boolean = true) {
        // When requestPermission returns false nothing starts here, and scanning is started again
        // from onRequestPermissionsResult once access is granted.
        if (requestPermission(Manifest.permission.CAMERA)) {

            if (shouldResetToolbar) {
                toolbarIntro.resetToDefaultText()
            }

            qrScannerView.startScan()
        }
    }

    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val isGranted = requestPermissionResult(requestCode, grantResults, R.string.ts_authenticator_otp_error_qr_permission)

        if (isGranted) {
            // The toolbar keeps its current text on this path instead of being reset to its
            // default.
            showQRFormatView(shouldResetToolbar = false)
        }
    }

    override fun onAcquisitionComplete(view: QrScannerView, response: String) {
        val value = if (shouldDecode()) response.fromBase64() else response
        viewModel.provideInput(value)
        // Scanning is cancelled after the value is handed over, and the next onResume starts it
        // again.
        qrScannerView.cancelScan()
    }

    override fun onAcquisitionError(view: QrScannerView, error: Throwable) {
        Timber.d("onAcquisitionError() error: %s", error.cause)
        // Errors with a null message are only logged.
        error.message?.let {
            toolbarIntro.setNegativeText(it)
        }
    }

    override fun onNewHint(view: QrScannerView, hint: String?) {
        ftvHint.text = hint
    }
}
