package com.ts.sdk.ui.controlflow.session.authenticator.generic

import androidx.lifecycle.LiveData

/**
 * A view model that takes the text typed in [TextInputFragment] and can ask it to clear its field.
 */
interface ITextInputViewModel {

    /**
     * Each emission clears the input field.
     */
    val clearInputObserver: LiveData<Unit>

    /**
     * The user sent [input].
     */
    fun provideInput(input: String)
}
