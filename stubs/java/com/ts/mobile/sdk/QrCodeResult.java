// Stands in for the closed SDK's QrCodeResult: the content of a scanned QR code.
package com.ts.mobile.sdk;

public class QrCodeResult {
    private final String mQrCode;
    private final QrCodeFormat mQrCodeFormat;

    private QrCodeResult(String qrCode, QrCodeFormat qrCodeFormat) {
        mQrCode = qrCode;
        mQrCodeFormat = qrCodeFormat;
    }

    public static QrCodeResult createQrCodeResult(String qrCode, QrCodeFormat qrCodeFormat) {
        return new QrCodeResult(qrCode, qrCodeFormat);
    }

    public String getQrCode() {
        return mQrCode;
    }

    public QrCodeFormat getQrCodeFormat() {
        return mQrCodeFormat;
    }
}
