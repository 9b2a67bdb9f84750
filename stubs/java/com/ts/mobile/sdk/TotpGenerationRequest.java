// Stands in for the closed SDK's TotpGenerationRequest: what a TOTP session is to generate codes for.
package com.ts.mobile.sdk;

public interface TotpGenerationRequest {
}
