/*
 * Pairs a wrapped authentication error with the RecoverableAuthenticationErrorViewModel that goes
 * with it.
 */
package com.ts.sdk.ui.uihandler

data class TSDRecoverableAuthenticationError(
    val error: TSDAuthenticationError,
    val responseViewModel: RecoverableAuthenticationErrorViewModel
)
