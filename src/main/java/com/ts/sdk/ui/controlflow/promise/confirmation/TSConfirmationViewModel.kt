/*
 * Reads the button labels, title and message from its TSConfirmationPromise session, publishes the
 * text when started, and completes that session once with a ConfirmationInput picked by the button
 * pressed or escape chosen. The screen's type decides the numbers sent: only a CONFIRMATION
 * session separates the two buttons, and every other type answers -1.
 */
package com.ts.sdk.ui.controlflow.promise.confirmation

import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.ConfirmationInput
import com.ts.sdk.ui.base.mvvm.TSViewModelWithEscapeOptions
import com.ts.sdk.ui.uihandler.ConfirmationViewModel
import com.ts.sdk.ui.uihandler.InformationViewModel
import org.json.JSONObject

/**
 * Completes or rejects the confirmation promise from the screen's buttons.
 */
open class TSConfirmationViewModel<Session>: TSViewModelWithEscapeOptions<Session>(), InformationViewModel, ConfirmationViewModel
where Session: TSConfirmationPromise {
    override val completeCta: String
        get() = session.positive

    // Empty when the promise was built without a negative label, as the rejection factory always
    // does.
    override val rejectCta: String
        get() = session.negative


    /**
     * Publishes the session's title and message to the observers.
     */
    override fun onStart() {
        super.onStart()
        titleMutableObserver.setUpdateValue(session.title)
        introductionsMutableObserver.setUpdateValue(session.message)
    }

    override fun provideComplete(){
        // update corresponding status: 0 confirms, -1 cancels
        var userChoice = if(session.type == ConfirmationType.CONFIRMATION)  0 else -1
        session.complete(ConfirmationInput.create(userChoice))
    }

    override fun provideReject() {
        // update corresponding status: 1 rejects, -1 cancels
        var userChoice = if(session.type == ConfirmationType.CONFIRMATION)  1 else -1
        session.complete(ConfirmationInput.create(userChoice))
    }

    override fun provideCancel() {
        // On a CONFIRMATION session cancelling therefore sends 1, the same as rejecting, rather
        // than -1.
        provideReject()
    }

    override fun provideEscapeOption(opt: ActionEscapeOption) {
        // The escape request carries an empty JSON object as its data.
        session.complete(ConfirmationInput.createEscapeRequest(opt, JSONObject()))
    }
}
