package com.ts.sdk.ui.controlflow.session.authenticator.generic

/**
 * A view model that hands a text to [ShowTextFragment] and learns when the user is done with it.
 */
interface IShowTextViewModel {

    /**
     * The text to show.
     */
    val shownText: String

    /**
     * The user tapped Continue below the text.
     */
    fun provideShowTextComplete()
}
