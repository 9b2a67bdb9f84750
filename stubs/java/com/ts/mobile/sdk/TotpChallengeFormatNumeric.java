// Stands in for the closed SDK's TotpChallengeFormatNumeric: a TOTP challenge shown as text.
package com.ts.mobile.sdk;

public class TotpChallengeFormatNumeric extends TotpChallengeFormat {
}
