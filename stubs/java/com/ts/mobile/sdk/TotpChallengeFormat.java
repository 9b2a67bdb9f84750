// Stands in for the closed SDK's TotpChallengeFormat: the form a TOTP challenge takes.
package com.ts.mobile.sdk;

public abstract class TotpChallengeFormat {
}
