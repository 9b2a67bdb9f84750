package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData

/**
 * A view model that lists authenticators, [T] each. The list may be null until it is known.
 */
interface BaseViewModelWithAuthenticators<T> {
    val authenticatorsObserver: LiveData<out List<T>?>
}
