package com.ts.sdk.ui.controlflow.session.authenticator.generic

/**
 * A view model that hands a QR image to [ShowQrFragment] and learns when the user is done with it.
 */
interface IShowQrViewModel {

    /**
     * The QR image to show, base64 encoded.
     */
    fun base64EncodedImage(): String

    /**
     * The user tapped Continue below the QR image.
     */
    fun provideQrComplete()
}
