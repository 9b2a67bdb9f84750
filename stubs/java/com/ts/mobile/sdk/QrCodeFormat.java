// Stands in for the closed SDK's QrCodeFormat: the format of a QR code to scan.
package com.ts.mobile.sdk;

public enum QrCodeFormat {
    Binary
}
