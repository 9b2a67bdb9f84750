package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData

import com.ts.mobile.sdk.AuthenticatorSessionMode

/**
 * The ViewModel for handling [TSDControlOption] cancellation for the status fragment.
 */
internal interface ControlOptionForCancellationViewModel : BaseViewModel {
    /**
     * Returns the view model whose session these control options cancel.
     */
    fun getCanceledSession(): BaseViewModel
    fun getMode(): AuthenticatorSessionMode
    /**
     * Declared with out, so implementations may expose LiveData of a list of any TSDControlOption
     * subtype.
     */
    fun getControlOptionsObserver(): LiveData<out List<TSDControlOption>>
    fun provideInput(input: TSDControlOption)
}
