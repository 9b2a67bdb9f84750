/*
 * Callback contract for SMS codes; full-message handling is optional.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.generic

interface ISMSCodeViewModel {

    fun onNewSmsOtpCode(code: String)

    fun onNewSms(message: String) {}
}
