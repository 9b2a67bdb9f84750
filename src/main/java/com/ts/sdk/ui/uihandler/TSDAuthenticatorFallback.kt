/*
 * Offers one fallback action as a titled item, along with the authenticator it falls back to,
 * which may be null.
 */
package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorFallbackAction

data class TSDAuthenticatorFallback(
    override var title: String,
    val fallbackAuthenticator: AuthenticatorDescription?,
    val fallback: AuthenticatorFallbackAction
) : TSDItem
