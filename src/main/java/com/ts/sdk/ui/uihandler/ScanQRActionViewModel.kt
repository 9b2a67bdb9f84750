package com.ts.sdk.ui.uihandler

/**
 * The presentation and control entity for a scan QR view that has escape options via menu.
 */
public interface ScanQRActionViewModel : ScanQRViewModel, ViewModelWithEscapeOptions
