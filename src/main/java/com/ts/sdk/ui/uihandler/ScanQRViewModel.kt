package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.QrCodeFormat

/**
 * The presentation and control entity for the QR scanning view.
 */
public interface ScanQRViewModel : BaseViewModel {

  /**
   * The type of QR code expected to scan.
   */
  public val qrFormat: QrCodeFormat

  /**
   * Provides the scanned QR code back to the SDK.
   */
  public fun provideInput(input: String)
}
