package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData

/**
 * A view model whose authenticator errors are shown: one to retry ([errorRetryObserver]), or one
 * from which the user picks a recovery ([errorRecoveryObserver]).
 */
interface BaseViewModelWithError {
    val errorRetryObserver: LiveData<TSDAuthenticationError>
    val errorRecoveryObserver: LiveData<TSDRecoverableAuthenticationError>
}
