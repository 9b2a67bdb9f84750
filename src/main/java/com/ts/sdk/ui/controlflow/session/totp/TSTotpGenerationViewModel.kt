/*
 * Holds the state behind the TOTP screens and turns session calls into LiveData for fragments. The
 * session pushes data in through setNewCode, setChallenge and setMessage. The first two fill their
 * observer and then call requestState, which sets title and intro text before publishing the state
 * itself. User actions flow back the other way: challenge input completes the session's pending
 * promise, cancel finishes the session, and startGeneration asks the session services to produce
 * codes.
 */
package com.ts.sdk.ui.controlflow.session.totp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.QrCodeFormat
import com.ts.mobile.sdk.TotpChallengeFormatNumeric
import com.ts.mobile.sdk.TotpChallengeFormatQr
import com.ts.mobile.sdk.TotpChallengeInput
import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.utils.getDrawableCompat
import com.ts.sdk.ui.controlflow.session.authenticator.generic.ITextInputViewModel
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.uihandler.ScanQRViewModel
import com.ts.sdk.ui.uihandler.TSDChallenge
import com.ts.sdk.ui.uihandler.TSDTotpCode
import com.ts.sdk.ui.uihandler.TotpViewModel

/**
 * The ViewModel class for TOTP generation.
 */
open class TSTotpGenerationViewModel<Session: TSTotpGenerationSession> : TSViewModel<Session>(), TotpViewModel, ScanQRViewModel, ITextInputViewModel {

    protected val stateMutableObserver = MutableLiveData<TotpViewModel.State>()
    protected val authenticatorsMutableObserver = MutableLiveData<List<TSDChallenge>>()
    protected val codeMutableObserver = MutableLiveData<TSDTotpCode>()
    protected val newCanonicalMessageMutableObserver = MutableLiveData<String>()
    override val qrFormat: QrCodeFormat = QrCodeFormat.Binary

    override val clearInputObserver: MutableLiveData<Unit> = MutableLiveData()

    override val stateObserver: LiveData<TotpViewModel.State> = stateMutableObserver
    override val authenticatorsObserver: LiveData<List<TSDChallenge>> = authenticatorsMutableObserver
    override val codeObserver: LiveData<TSDTotpCode> = codeMutableObserver
    override val newCanonicalMessageObserver: LiveData<String> = newCanonicalMessageMutableObserver
    /**
     * Read through the session on every access, so it reflects whatever services the session holds
     * at that moment.
     */
    override val uiContext: UIContext
        get() = session.services.uiContext

    fun setNewCode(code: String, ttlSeconds: Int?, remainingSeconds: Int?) {
        // If either timing value is null, the code is treated as unbound and gets the unbound
        // intro text. For example, ttl 30 and remaining 12 take the else branch instead, building
        // a timed code whose text includes "30" and switching to GENERATION_TIME.
        if (ttlSeconds == null || remainingSeconds == null) {
            // An exception thrown while building the code or changing state is caught and
            // discarded here, so the observer may keep its old value.
            runCatching {
                codeMutableObserver.value =
                    TSDTotpCode(
                        formatString(R.string.ts_session_totp_unbound_content),
                        code
                    )
                requestState(TotpViewModel.State.GENERATION_UNBOUND)
            }
        }else{
            codeMutableObserver.value =
                TSDTotpCode(
                    formatString(R.string.ts_session_totp_content, ttlSeconds.toString()),
                    code,
                    ttlSeconds, remainingSeconds
                )
            requestState(TotpViewModel.State.GENERATION_TIME)
        }
    }

    /**
     * Publishes a fixed list of two challenge formats, numeric first and then QR. Each entry pairs
     * a title and icon with its SDK format class.
     */
    fun setChallenge() {
        val data = mutableListOf<TSDChallenge>()
        data.add(TSDChallenge(
            formatString(R.string.ts_session_totp_challenge_title_textual),
            app.getDrawableCompat(R.drawable.ts_ic_totp_callenge_textual)!!,
            TotpChallengeFormatNumeric::class.java)
        )
        data.add(TSDChallenge(
            formatString(R.string.ts_session_totp_challenge_title_qr),
            app.getDrawableCompat(R.drawable.ts_ic_totp_callenge_qr)!!,
            TotpChallengeFormatQr::class.java)
        )

        authenticatorsMutableObserver.value = data

        requestState(TotpViewModel.State.CHALLENGE_LIST)
    }

    fun setMessage(message: String) {
        newCanonicalMessageMutableObserver.value = message
    }

    override fun startGeneration() {
        session.services.startCodeGeneration()
    }

    /**
     * Title and intro are updated before the state value is set. GENERATION_TIME and
     * GENERATION_UNBOUND change only the title and leave the previous intro. Any other state
     * publishes only the state.
     */
    override fun requestState(state: TotpViewModel.State) {
        when(state) {
            TotpViewModel.State.CHALLENGE_LIST -> {
                titleMutableObserver.setUpdateValue(formatString(R.string.ts_session_totp_challenge_title_list))
                introductionsMutableObserver.setUpdateValue(formatString(R.string.ts_session_totp_challenge_intro_list))
            }
            TotpViewModel.State.CHALLENGE_QR -> {
                titleMutableObserver.setUpdateValue(formatString(R.string.ts_session_totp_challenge_title_qr))
                introductionsMutableObserver.setUpdateValue(formatString(R.string.ts_session_totp_challenge_intro_qr))
            }
            TotpViewModel.State.CHALLENGE_TEXTUAL -> {
                titleMutableObserver.setUpdateValue(formatString(R.string.ts_session_totp_challenge_title_textual))
                introductionsMutableObserver.setUpdateValue(formatString(R.string.ts_session_totp_challenge_intro_textual))
            }
            TotpViewModel.State.GENERATION_TIME -> {
                titleMutableObserver.setUpdateValue(formatString(R.string.ts_session_totp_title))
            }
            TotpViewModel.State.GENERATION_UNBOUND -> {
                titleMutableObserver.setUpdateValue(formatString(R.string.ts_session_totp_unbound_title))
            }
            else -> Unit
        }
        stateMutableObserver.value = state
    }

    /**
     * Text from the generic text-input path is handled exactly like challenge input.
     */
    override fun provideInput(input: String) {
        provideChallengeInput(input)
    }

    override fun provideChallengeInput(input: String) {
        // With no pending challenge promise the input is ignored; otherwise the raw text is
        // wrapped as a TOTP challenge input and resolves the promise.
        session.promiseChallenge?.complete(InputOrControlResponse.createInputResponse(TotpChallengeInput.create(input)))
    }

    override fun provideCancel() {
        this.session.services.finishSession()
    }
}
