package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData

/**
 * A view model whose title and introductions are observed by its screen.
 */
interface TSDIItemWithObservers {
    val titleObserver: LiveData<String>
    val introductionsObserver: LiveData<String>
}
