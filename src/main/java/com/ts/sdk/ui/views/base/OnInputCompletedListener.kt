package com.ts.sdk.ui.views.base

/**
 * Told the whole code once every cell of a code input is filled.
 */
interface OnInputCompletedListener {
    fun onInputCompleted(input: String)
}
