package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AuthenticationErrorRecovery

/**
 * Receives the recovery chosen for an authentication error and hands it back to the SDK.
 */
interface RecoverableAuthenticationErrorViewModel {

    fun provideErrorRecovery(item: TSDAuthenticationErrorRecovery)

    fun provideErrorRecovery(item: AuthenticationErrorRecovery)
}
