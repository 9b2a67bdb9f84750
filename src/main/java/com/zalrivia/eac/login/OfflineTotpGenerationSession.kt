/*
 * TOTP generation session that never asks for a challenge: it wraps qrChallenge in an input
 * response and returns an already-completed future, so the SDK continues at once. The screen
 * defaults to OfflineTotpFragment.
 */
package com.zalrivia.eac.login

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.TotpChallengeInput
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationSession

open class OfflineTotpGenerationSession(
    var qrChallenge: String,
    fragmentClass: Class<out Fragment> = OfflineTotpFragment::class.java
) :
    TSTotpGenerationSession(fragmentClass) {
    override fun promiseChallengeInput(): PromiseFuture<InputOrControlResponse<TotpChallengeInput>, Void> {
        val promiseFuture =
            PromiseFuture<InputOrControlResponse<TotpChallengeInput>, Void>()
        // qrChallenge is read when this method is called, so a value assigned to the var before
        // that point is the one used.
        promiseFuture.complete(
            InputOrControlResponse.createInputResponse(
                TotpChallengeInput.create(
                    qrChallenge
                )
            )
        )

        return promiseFuture
    }
}
