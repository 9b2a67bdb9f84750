package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData

/**
 * A view model whose screen moves between the states [S]; the screen asks for a state with
 * [requestState] and follows [stateObserver].
 */
interface BaseViewModelWithStates<S> {
    val stateObserver: LiveData<S>
    fun requestState(state: S)
}
