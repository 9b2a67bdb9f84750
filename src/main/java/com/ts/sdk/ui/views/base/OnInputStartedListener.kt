package com.ts.sdk.ui.views.base

/**
 * Told when the user starts typing into an empty code input.
 */
interface OnInputStartedListener {
    fun onInputStarted()
}
