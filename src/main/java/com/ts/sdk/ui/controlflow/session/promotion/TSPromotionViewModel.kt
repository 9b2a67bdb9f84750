/*
 * Supplies the promotion screen's state and turns user actions into completion of the session's
 * current promise. onStart publishes the session title and a formatted intro string, and
 * setAuthenticators publishes only the authenticators supported on the device. Register, control,
 * cancel and escape actions each update the session's next-view handling and then complete
 * session.promise with the matching PromotionInput; if promise is null, nothing is completed.
 */
package com.ts.sdk.ui.controlflow.session.promotion

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.PromotionControlRequest
import com.ts.mobile.sdk.PromotionInput
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSViewModelWithEscapeOptions
import com.ts.sdk.ui.base.utils.parseAuthenticator
import com.ts.sdk.ui.base.utils.pushNextView
import com.ts.sdk.ui.base.utils.modify
import com.ts.sdk.ui.base.utils.replaceNextView
import com.ts.sdk.ui.uihandler.PromotionViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.uihandler.formatString

import org.json.JSONObject

/**
 * Used for [UIPromotionSession]
 */
open class TSPromotionViewModel<Session : TSPromotionSession> :
    TSViewModelWithEscapeOptions<Session>(), PromotionViewModel {


    /**
     * Read from the session on each access, so it depends on promptIntroduction having set
     * skipText.
     */
    override val rejectCta: String
        get() = session.skipText

    protected val authenticatorsMutableObserver =
        MutableLiveData<List<TSDAuthenticator<AuthenticatorDescription>>>()
    /**
     * The same object exposed read-only with a nullable list type, matching the fragment's null
     * check.
     */
    override val authenticatorsObserver =
        authenticatorsMutableObserver as LiveData<List<TSDAuthenticator<AuthenticatorDescription>>?>

    override fun onStart() {
        super.onStart()
        titleMutableObserver.setUpdateValue(session.titleText)
        introductionsMutableObserver.setUpdateValue(
            formatString(
                R.string.ts_session_promotion_intro
            )
        )
    }

    override fun requestRegister(authenticator: TSDAuthenticator<AuthenticatorDescription>) {
        // Registration pushes the next view while the other actions replace it, and it sets the
        // flag that endSession later removes.
        session.pushNextView()
        clientContext.modify("register_via_promotion", true)
        session.promise?.complete(PromotionInput.createAuthenticatorDescription(authenticator.dataHolder))
    }

    override fun provideControlRequest(type: PromotionControlRequest) {
        session.replaceNextView()
        session.promise?.complete(PromotionInput.createControlResponse(type))
    }

    override fun provideCancel() {
        // Cancel is sent to the session as an Abort control request.
        provideControlRequest(PromotionControlRequest.Abort)
    }

    override fun provideEscapeOption(opt: ActionEscapeOption) {
        session.replaceNextView()
        // The escape request is sent with an empty JSON object as its parameters.
        session.promise?.complete(
            PromotionInput.createEscapeRequest(opt, JSONObject())
        )
    }

    fun setAuthenticators(options: List<AuthenticatorDescription>) {
        session.replaceNextView()
        // For example, three options with one not supportedOnDevice publish a list of two; an
        // empty input publishes an empty list, which still replaces the adapter in the fragment.
        authenticatorsMutableObserver.value = options.asSequence().filter { authDescription ->
            authDescription.supportedOnDevice
        }.map { authDescription ->
            authDescription.parseAuthenticator(this)
        }.toList()
    }
}
