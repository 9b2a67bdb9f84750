// Stands in for the closed SDK's OtpFormatQr: a one-time code shown as a QR code.
package com.ts.mobile.sdk;

public class OtpFormatQr extends OtpFormat {
}
