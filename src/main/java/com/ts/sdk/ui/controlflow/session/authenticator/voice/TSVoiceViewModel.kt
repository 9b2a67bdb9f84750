/*
 * Feeds audio captured on the voice authenticator screen back into its session: provideInput wraps
 * the response as an input response and completes the session's pending positive promise.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.voice

import com.ts.mobile.sdk.AudioAcquisitionStepDescription
import com.ts.mobile.sdk.AudioInputResponse
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.sdk.ui.base.mvvm.TSMultiAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.MultiInputAuthenticatorBaseViewModel

class TSVoiceViewModel : TSMultiAuthenticatorViewModel<AudioInputResponse,
        AudioAcquisitionStepDescription, TSVoiceSession>(),
        MultiInputAuthenticatorBaseViewModel<AudioInputResponse,
                AudioAcquisitionStepDescription> {
    /**
     * If promisePositive is null, the safe call skips completion and the input is dropped.
     */
    override fun provideInput(input: AudioInputResponse) {
        session.promisePositive?.complete(
                InputOrControlResponse.createInputResponse(
                        input
                )
        )
    }
}
