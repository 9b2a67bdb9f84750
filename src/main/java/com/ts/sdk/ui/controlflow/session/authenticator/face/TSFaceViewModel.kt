/*
 * Links face camera input to the authentication session. Each input completes the session's
 * positive promise. An error that parseErrorRetryRecoveryOrNull accepts is turned into an
 * immediate retry with a face-specific message posted on the error-retry observer. Any other error
 * goes to the base setError.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.face

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.CameraAcquisitionStepDescription
import com.ts.mobile.sdk.CameraInputResponse
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSMultiAuthenticatorViewModel
import com.ts.sdk.ui.base.utils.parseErrorRetryRecoveryOrNull
import com.ts.sdk.ui.uihandler.MultiInputAuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.formatString

class TSFaceViewModel :
        TSMultiAuthenticatorViewModel<CameraInputResponse, CameraAcquisitionStepDescription,TSFaceSession>(),
        MultiInputAuthenticatorBaseViewModel<CameraInputResponse, CameraAcquisitionStepDescription> {

    override fun provideInput(input: CameraInputResponse) {
        // If no positive promise is pending, the safe call drops the input without any signal.
        session.promisePositive?.complete(InputOrControlResponse.createInputResponse(input))
    }

    override fun setError(
            error: AuthenticationError,
            validRecoveries: List<AuthenticationErrorRecovery>,
            defaultRecovery: AuthenticationErrorRecovery
    ): PromiseFuture<AuthenticationErrorRecovery, Void?> {
        // A non-null result bypasses validRecoveries and the default recovery and returns a future
        // already completed with RetryAuthenticator; null falls through to the base handling.
        parseErrorRetryRecoveryOrNull(error, defaultRecovery, uiContext, currentMode)?.run{
            this.introductions = formatString(R.string.ts_authenticator_face_error_invalid)
            return PromiseFuture<AuthenticationErrorRecovery, Void?>().also {
                // The message is published before the future completes, so observers get the new
                // introductions before the retry continues.
                errorRetryMutableObserver.value = this
                it.complete(AuthenticationErrorRecovery.RetryAuthenticator)
            }
        }
        return super.setError(error, validRecoveries, defaultRecovery)
    }
}
