// Stands in for the closed SDK's TotpChallengeFormatQr: a TOTP challenge shown as a QR code.
package com.ts.mobile.sdk;

public class TotpChallengeFormatQr extends TotpChallengeFormat {
}
