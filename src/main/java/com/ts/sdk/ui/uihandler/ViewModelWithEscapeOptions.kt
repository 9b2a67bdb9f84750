package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.UIContext

/**
 * A [BaseViewModel] that is subscribed to the escape action options.
 */
interface ViewModelWithEscapeOptions : BaseViewModel {

    /**
     * Provides a list of the escape options.
     */
    val escapeOptions: List<ActionEscapeOption>

    /**
     * Provides a [ActionEscapeOption] to the UIContext.
     *
     * @param opt escape option. One of the [escapeOptions].
     */
    fun provideEscapeOption(opt: ActionEscapeOption)

    /**
     * Provides the current session cancellation, or, acknowledges the [UIContext.forcedCancelRequest].
     */
    fun provideCancelOrCancelEscape()
}
