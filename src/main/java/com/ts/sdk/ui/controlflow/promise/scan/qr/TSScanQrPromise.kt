/*
 * Describes one pending QR-scan request: the instructions and expected code format, plus the
 * screen and view model classes used to show it.
 */
package com.ts.sdk.ui.controlflow.promise.scan.qr

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.QrCodeFormat
import com.ts.mobile.sdk.ScanQrCodeInput
import com.ts.sdk.ui.base.mvvm.TSPromise
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.ScanQRViewModel

/**
 * JvmOverloads lets Java callers leave out the last two arguments and get the default scan screen
 * and TSScanQrViewModel.
 */
open class TSScanQrPromise @JvmOverloads constructor(
    actionContext: PolicyAction?,
    clientContext: MutableMap<String, Any>?,
    val instructions: String,
    val qrCodeFormat: QrCodeFormat,
    fragmentClass: Class<out Fragment> = DefaultUIScreens.SCAN_QR.defaultClass,
    viewModelClass: Class<out ScanQRViewModel> = TSScanQrViewModel::class.java
) : TSPromise<InputOrControlResponse<ScanQrCodeInput>, Void>(
    fragmentClass = fragmentClass,
    viewModelClass = viewModelClass,
    actionContext = actionContext,
    clientContext = clientContext
)
