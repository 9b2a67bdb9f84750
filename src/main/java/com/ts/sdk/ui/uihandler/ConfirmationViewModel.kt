/*
 * Adds a reject action and its button label to an information view model.
 */
package com.ts.sdk.ui.uihandler

interface ConfirmationViewModel : InformationViewModel {
    fun provideReject()
    val rejectCta: String
}
