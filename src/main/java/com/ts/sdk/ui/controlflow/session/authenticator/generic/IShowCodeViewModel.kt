package com.ts.sdk.ui.controlflow.session.authenticator.generic

/**
 * A view model that hands a code to [TSShowCodeFragment].
 */
interface IShowCodeViewModel {

    /**
     * The code to show; null shows nothing.
     */
    val code: String?
}
