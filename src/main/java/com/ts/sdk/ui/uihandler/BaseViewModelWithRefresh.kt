package com.ts.sdk.ui.uihandler

/**
 * A view model whose content can be loaded again.
 */
interface BaseViewModelWithRefresh {
    fun requestRefresh()
}
