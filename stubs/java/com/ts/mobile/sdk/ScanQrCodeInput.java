// Stands in for the closed SDK's ScanQrCodeInput: the user's answer to a request to scan a QR code.
package com.ts.mobile.sdk;

public class ScanQrCodeInput implements InputResponseType {
    private final QrCodeResult mQrCodeResult;

    private ScanQrCodeInput(QrCodeResult qrCodeResult) {
        mQrCodeResult = qrCodeResult;
    }

    public static ScanQrCodeInput createScanQrCodeInput(QrCodeResult qrCodeResult) {
        return new ScanQrCodeInput(qrCodeResult);
    }

    public QrCodeResult getQrCodeResult() {
        return mQrCodeResult;
    }
}
