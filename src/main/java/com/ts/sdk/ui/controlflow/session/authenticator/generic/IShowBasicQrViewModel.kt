package com.ts.sdk.ui.controlflow.session.authenticator.generic

/**
 * A view model that hands a QR image to [TSShowBasicQrFragment].
 */
interface IShowBasicQrViewModel {

    /**
     * The QR image to show, base64 encoded; null shows nothing.
     */
    val base64EncodedImage: String?
}
