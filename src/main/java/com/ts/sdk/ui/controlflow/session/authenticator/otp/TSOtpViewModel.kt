/*
 * Runs the OTP authenticator screen: it stores the offered targets grouped by channel, and when a
 * target and format are chosen it switches the published state between TARGETS, QR and NUMERIC and
 * sets the introduction text. User actions return to the session by completing
 * session.promisePositive with a target-selection request, an OTP submission or an abort control
 * request. Error recoveries go to errorPromise first when one exists. The isError and isExpired
 * flags are set by setError and cleared on the next selection, and they decide whether
 * introduction text gets overwritten. Codes taken from SMS or the clipboard are pushed through
 * their own LiveData so the view can fill them in.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.otp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.ControlRequest
import com.ts.mobile.sdk.ControlRequestType
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.OtpChannel
import com.ts.mobile.sdk.OtpFormat
import com.ts.mobile.sdk.OtpFormatExternal
import com.ts.mobile.sdk.OtpFormatNumeric
import com.ts.mobile.sdk.OtpFormatQr
import com.ts.mobile.sdk.OtpInput
import com.ts.mobile.sdk.OtpInputOtpSubmission
import com.ts.mobile.sdk.OtpTarget
import com.ts.mobile.sdk.QrCodeFormat
import com.ts.mobile.sdk.TargetBasedAuthenticatorInput
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSTargetBasedAuthenticatorViewModel
import com.ts.sdk.ui.base.utils.getRunningActivity
import com.ts.sdk.ui.base.utils.isExpiry
import com.ts.sdk.ui.base.utils.getClipboardText
import com.ts.sdk.ui.base.utils.extractOtpCode
import com.ts.sdk.ui.controlflow.session.authenticator.generic.ISMSCodeViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.generic.ITargetsSelectionViewModel
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.ScanQRViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticationError
import com.ts.sdk.ui.uihandler.TSDAuthenticationErrorRecovery
import com.ts.sdk.ui.uihandler.TSDOtpTarget
import com.ts.sdk.ui.uihandler.TSDRecoverableAuthenticationError

import timber.log.Timber

open class TSOtpViewModel<Session : TSOtpSession> :
        TSTargetBasedAuthenticatorViewModel<OtpInput, OtpTarget, Session>(),
        OtpAuthenticatorViewModel,
        ScanQRViewModel,
        ITargetsSelectionViewModel<OtpTarget>,
        ISMSCodeViewModel
{
    // Holds the current screen mode, and the view reads it through stateObserver; requestState
    // writes it with the value setter, so it must be called on the main thread.
    protected val stateMutableObserver: MutableLiveData<OtpAuthenticatorViewModel.State> = MutableLiveData()
    // Stays null until setTargets receives a non-empty list; targetsFromChannel and the
    // availableTargetsMap extension read it.
    var availableTargetsMutableMap: Map<OtpChannel, List<OtpTarget>>? = null

    protected val smsCodeMutableObserver: MutableLiveData<String> = MutableLiveData()
    protected val clipboardMutableObserver: MutableLiveData<String> = MutableLiveData()

    override val stateObserver: LiveData<OtpAuthenticatorViewModel.State> get() = stateMutableObserver
    val smsCodeObserver: LiveData<String> get() = smsCodeMutableObserver
    val clipboardObserver: LiveData<String> get() = clipboardMutableObserver

    override fun requestState(state: OtpAuthenticatorViewModel.State) {
        stateMutableObserver.value = state
    }

    // A resend asks the session for the selected target again; the resend intro is shown only when
    // a pending promise was actually completed, and nothing happens when no target is selected.
    override fun requestResendCode() {
        this.selectedTarget?.let {
            if (requestFormat(it.target)) {
                introductionsMutableObserver.setUpdateValue(formatString(com.ts.sdk.ui.R.string.ts_authenticator_otp_resend_intro))
            }
        }
    }

    // Stays true from setError until setTargetSelected finishes; while it is true,
    // updateIntroductions discards its text.
    private var isError = false
    // Set by an expiry error, it skips the targets intro once, in provideTarget or the no-target
    // branch of setTargetSelected, and is then reset.
    private var isExpired = false

    override var selectedTarget: TSDOtpTarget<OtpFormat, OtpTarget>? = null

    override fun provideTarget(target: OtpTarget) {
        if (!isExpired) {
            introductionsMutableObserver.setUpdateValue(formatString(com.ts.sdk.ui.R.string.ts_authenticator_otp_targets_intro))
        }
        isExpired = false

        super.provideTarget(target)
    }

    override val qrFormat: QrCodeFormat
        get() = QrCodeFormat.Binary

    // Without a pending promisePositive the typed code is dropped, because the safe call skips
    // completion.
    override fun provideInput(input: String) {
        session.promisePositive?.complete(
                InputOrControlResponse.createInputResponse(
                        TargetBasedAuthenticatorInput.createAuthenticatorInput(
                                OtpInputOtpSubmission.createOtpSubmission(input)
                        )
                )
        )
    }

    fun updateIntroductions(string: String) {
        if (isError) {
            return
        }
        introductionsMutableObserver.setUpdateValue(string)
    }

    // Returns an empty list until setTargets has stored one.
    override val targets: List<OtpTarget>
        get() = availableMutableTargets ?: ArrayList()

    // The caller must pass a channel present in the map built by setTargets, because otherwise
    // either !! throws.
    override fun targetsFromChannel(channel: OtpChannel): List<OtpTarget> {
        return availableTargetsMutableMap!![channel]!!
    }

    // Flags the error before delegating, so introduction updates are ignored until a target is
    // selected again.
    override fun setError(error: AuthenticationError, validRecoveries: List<AuthenticationErrorRecovery>, defaultRecovery: AuthenticationErrorRecovery): PromiseFuture<AuthenticationErrorRecovery, Void?> {
        isError = true
        if (error.isExpiry()) {
            isExpired = true
        }
        return super.setError(error, validRecoveries, defaultRecovery)
    }

    // Resolved once, at construction, from whichever activity is running at that moment.
    private val clipboardManager = getRunningActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    // With both arguments non-null it records the selection and picks a state from the format; if
    // either is null it falls back to the targets list. isError is cleared only at the end, so
    // after setError the first selection's intro is skipped: setError, then selecting numeric SMS,
    // leaves the intro unchanged but sets NUMERIC.
    fun setTargetSelected(format: OtpFormat?, target: OtpTarget?) {
        if (format != null && target != null) {
            Timber.d("provideAuthenticatorTarget() started")
            isExpired = false
            selectedTarget = TSDOtpTarget(target.description, format, target)
            when (format) {
                is OtpFormatQr -> {
                    // An Unknown channel is treated as an externally delivered QR code.
                    if (target.channel != OtpChannel.Unknown) {
                        updateIntroductions(formatString(R.string.ts_authenticator_otp_qr_sent))
                    } else {
                        updateIntroductions(formatString(R.string.ts_authenticator_otp_external_qr_sent))
                        Timber.d("setAvailableTargets() received auto executed target but of type unknown. doing nothing.")
                    }
                    requestState(OtpAuthenticatorViewModel.State.QR)
                }
                is OtpFormatExternal -> {
                    // An external format does not change state; instead it publishes a recoverable
                    // error whose only recovery is Fail, labelled with the cta text.
                    val cta = formatString(R.string.ts_promise_rejection_policy_cta)
                    errorRecoveryMutableObserver.value = TSDRecoverableAuthenticationError(
                            TSDAuthenticationError(
                                    formatString(R.string.ts_promise_rejection_policy_title),
                                    formatString(R.string.ts_promise_rejection_policy_content),
                                    AuthenticationErrorImpl(AuthenticationErrorCode.AppImplementation, ""),
                                    mutableMapOf(AuthenticationErrorRecovery.Fail to cta)
                            ),
                            this
                    )
                }
                is OtpFormatNumeric -> {
                    // Maps the channel to its "sent" text, so Email gives
                    // ts_authenticator_otp_email_sent and the state becomes NUMERIC. Any channel
                    // not listed throws, so a subclass must handle it.
                    val header = when (target.channel) {
                        OtpChannel.Sms -> R.string.ts_authenticator_otp_sms_sent
                        OtpChannel.Email -> R.string.ts_authenticator_otp_email_sent
                        OtpChannel.VoiceCall -> R.string.ts_authenticator_otp_voice_sent
                        OtpChannel.PushNotification -> R.string.ts_authenticator_otp_push_sent
                        OtpChannel.Unknown -> R.string.ts_authenticator_otp_external_numeric_sent
                        else -> throw DefaultUIHandlerUnsupportedException("OTP Channel format", "Extend OTP classes to use custom numeric OTP")
                    }
                    updateIntroductions(formatString(header))
                    requestState(OtpAuthenticatorViewModel.State.NUMERIC)
                }
            }
        } else {
            Timber.d("provideAuthenticatorTarget() No target selected. starting OTP")
            // Shows the targets intro unless an expiry just happened, and then shows the target
            // list.
            if (!isExpired) {
                introductionsMutableObserver.setUpdateValue(formatString(R.string.ts_authenticator_otp_targets_intro))
            }
            requestState(OtpAuthenticatorViewModel.State.TARGETS)
        }
        isError = false
    }

    fun setTargets(targets: List<OtpTarget>) {

        // True when the session already executed a known-channel target other than the selected one
        fun didUseAuto(): Boolean {
            val autoExecuted = session.autoExecutedTarget
            // Compares against the selected target's OtpTarget by equality, so re-receiving the
            // already selected target does not count as auto-use.
            return if (autoExecuted != null && autoExecuted.channel != OtpChannel.Unknown && autoExecuted != selectedTarget?.target) {
                Timber.d("setAvailableTargets() received auto executed target.")
                true
            } else false
        }

        // An empty list aborts authentication unless an auto-executed known-channel target took
        // over; in either case the previously stored map and list are kept.
        if (targets.isEmpty()) {
            if (!didUseAuto()) {
                Timber.e("setAvailableTargets() No targets for OTP! canceling authenticator.")
                provideControlRequest(ControlRequestType.AbortAuthentication)
            }
            return
        }

        val list: MutableList<OtpTarget> = mutableListOf()
        val map: MutableMap<OtpChannel, MutableList<OtpTarget>> = mutableMapOf()
        // Preserves input order in both structures: [sms1, email1, sms2] gives the same list and
        // {Sms: [sms1, sms2], Email: [email1]}.
        for (target in targets) {
            list.add(target)
            if (map[target.channel] != null) {
                map[target.channel]!!.add(target)
            } else {
                map[target.channel] = mutableListOf(target)
            }
        }

        Timber.d("setAvailableTargets() showing possible availableAuthenticatorTargets. number of options: %s", targets.size)
        if (!didUseAuto()) {
            introductionsMutableObserver.setUpdateValue(formatString(R.string.ts_authenticator_otp_targets_intro))
        }
        // Both collections are replaced as a whole, never merged with earlier calls.
        availableTargetsMutableMap = map
        availableMutableTargets = list
    }

    // Returns true only if a pending promise existed and was completed with the target-selection
    // request.
    private fun requestFormat(target: OtpTarget): Boolean {
        session.promisePositive?.let {
            it.complete(
                    InputOrControlResponse.createInputResponse(
                            TargetBasedAuthenticatorInput.createTargetSelectionRequest(target)
                    )
            )
            return true
        }
        return false
    }

    override fun provideErrorRecovery(item: TSDAuthenticationErrorRecovery) {
        // With no errorPromise, the chosen recovery is ignored and the session is aborted through
        // promisePositive.
        errorPromise?.complete(item.recovery) ?: session.promisePositive?.complete(
                InputOrControlResponse.createControlResponse(
                        ControlRequest.create(ControlRequestType.AbortAuthentication)
                )
        )
    }

    override fun provideErrorRecovery(item: AuthenticationErrorRecovery) {
        // Same routing as the overload above, but for a raw recovery value.
        errorPromise?.complete(item) ?: session.promisePositive?.complete(
                InputOrControlResponse.createControlResponse(
                        ControlRequest.create(ControlRequestType.AbortAuthentication)
                )
        )
    }

    // Runs on every primary-clip change while registered.
    private val clipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        updateClipboardCode()
    }

    override fun onNewSms(message: String) {
        super<ISMSCodeViewModel>.onNewSms(message)
    }

    override fun onNewSmsOtpCode(code: String) {
        smsCodeMutableObserver.setValueAndNull(code)
    }

    // Must be paired with unregisterClipListener using this same listener instance.
    fun registerClipListener() {
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener)
    }

    fun unregisterClipListener() {
        // Clears the published code before detaching, so observers do not keep a stale value.
        clipboardMutableObserver.value = ""
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener)
    }

    // Reads non-empty clipboard text and extracts a code, using the expected length only for
    // numeric formats and null otherwise. Any exception is logged and gives null.
    private fun getClipboardCode() = try {
        clipboardManager?.getClipboardText(getRunningActivity())
                ?.takeIf { it.isNotEmpty() }
                ?.let { extractOtpCode(it, (selectedTarget?.format as? OtpFormatNumeric)?.otpLength) }
    } catch (ex: Exception) {
        Timber.e(ex, "getClipboardCode: failed to extract code. reason: " + ex.message)
        null
    }

    // Publishes the extracted code and then clears the clipboard
    fun updateClipboardCode() {
        // The clipboard is cleared only after a code was found. The clear fires the listener
        // again, but the empty text yields null, so nothing is republished.
        getClipboardCode()?.let {
            clipboardMutableObserver.value = it
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""))
        }
    }
}
