/*
 * Exposes the session's escape options to the UI and sends a cancel request either to an escape
 * option presented as Cancel or to a plain cancel.
 */
package com.ts.sdk.ui.base.mvvm

import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.ActionEscapeOptionPresentation
import com.ts.sdk.ui.uihandler.ViewModelWithEscapeOptions

/**
 * [TSViewModelWithEscapeOptions] allows multiple escape options to be implemented in the class
 * extending [TSViewModel].
 */
abstract class TSViewModelWithEscapeOptions<Session : TSJourneyAction> :
    TSViewModel<Session>(),
    ViewModelWithEscapeOptions {
    /**
     * Returns an empty list when the session has no action context or that context has no escape
     * options.
     */
    override val escapeOptions
        get() : List<ActionEscapeOption> =
            (session.actionContext?.escapeOptions) ?: listOf<ActionEscapeOption>()

    /**
     * Uses the first option presented as Cancel; if there is none, or the context or its list is
     * null, it falls back to provideCancel().
     */
    override fun provideCancelOrCancelEscape() {
        val actionEscapeOption =
            actionContext?.escapeOptions?.firstOrNull {
                it.presentation == ActionEscapeOptionPresentation.Cancel
            }
        if (actionEscapeOption != null && this is ViewModelWithEscapeOptions) {
            provideEscapeOption(actionEscapeOption)
        } else {
            provideCancel()
        }
    }

}
