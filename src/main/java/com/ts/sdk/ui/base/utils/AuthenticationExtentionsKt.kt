package com.ts.sdk.ui.base.utils

import android.content.ClipboardManager
import android.content.Context
import android.location.Geocoder
import com.ts.common.internal.core.encryption.pre18.Base64
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.AuthenticationErrorProperty
import com.ts.mobile.sdk.AuthenticationErrorPropertySymbol
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.AuthenticationOption
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.ConfigurableAuthenticator
import com.ts.mobile.sdk.ControlRequestType
import com.ts.mobile.sdk.ControlRequestType.AbortAuthentication
import com.ts.mobile.sdk.ControlRequestType.ChangeMethod
import com.ts.mobile.sdk.ControlRequestType.SelectMethod
import com.ts.mobile.sdk.DeviceInfo
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.OtpChannel
import com.ts.mobile.sdk.OtpTarget
import com.ts.mobile.sdk.QrCodeFormat
import com.ts.mobile.sdk.SDKConnectionSettings
import com.ts.mobile.sdk.UIAuthenticatorSession
import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorSession
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorViewModel
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.mvvm.app
import com.ts.sdk.ui.uihandler.AuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.ScanQRViewModel
import com.ts.sdk.ui.uihandler.SelectAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticationError
import com.ts.sdk.ui.uihandler.TSDAuthenticationErrorRecovery
import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.uihandler.TSDAuthenticatorSession
import com.ts.sdk.ui.uihandler.TSDItemExpanded
import com.ts.sdk.ui.uihandler.TSDPolicyAction
import com.ts.sdk.ui.uihandler.TSDPolicyAction.Companion.parsePolicyAction
import com.ts.sdk.ui.uihandler.TSDSession
import com.ts.sdk.ui.uihandler.formatString
import timber.log.Timber
import java.util.Locale
import java.util.regex.Pattern

/**
 * Utility function to parse data from the SDK to our UI data.
 *
 * @param app - app context.
 * @return The [TSDSession].
 * @throws [DefaultUIHandlerUnsupportedException] In case the viewModel isn't the supported by default.
 */
internal fun TSViewModel<*>.parseSession(app: Context): TSDSession {

    val actionContext = this.actionContext

    // Only SelectAuthenticatorViewModel and AuthenticatorBaseViewModel are handled.
    return if (this is SelectAuthenticatorViewModel) {

        var title = R.string.ts_promise_sa_title
        var content = R.string.ts_promise_sa_content

        // Only the two TOTP actions change the title. The content stays at the default resource in
        // every case.
        when (actionContext.parsePolicyAction) {

            TSDPolicyAction.TOTP_PROVISION -> {
                title = R.string.ts_session_totp_provision_sa_title
                content = R.string.ts_promise_sa_content
            }
            TSDPolicyAction.TOTP_GENERATION -> {
                title = R.string.ts_session_totp_generation_sa_title
                content = R.string.ts_promise_sa_content
            }
            else -> {} // Do nothing. Use the default values.
        }

        TSDSession(
            this.formatString(title),
            this.formatString(content),
            actionContext.parsePolicyAction
        )

    }

    else if (this is AuthenticatorBaseViewModel<*>) {
        this.authenticator
    }
    else {
        // Any other view model type throws.
        throw DefaultUIHandlerUnsupportedException("This viewModel (${this.toString()} isn't supported)")
    }
}

/**
 * Utility function to parse data from the SDK to our UI data.
 *
 * @param vm - [TSAuthenticatorViewModel] viewModel.
 * @param holder - The authenticator's session data holder.
 * @return The [TSDAuthenticatorSession].
 */
internal fun <DataHolder : Any> AuthenticatorDescription.parseAuthenticatorSession(
    vm: TSAuthenticatorViewModel<*, *>,
    holder: DataHolder = vm.session.description as DataHolder
): TSDAuthenticatorSession<DataHolder> {
    val actionContext = vm.actionContext
    val mode = vm.currentMode

    var title: Int? = null
    var introductions: Int? = null

    // For most types the TOTP policy checks come before the mode check, so a TOTP action overrides
    // the registration or authentication texts. Types not listed here keep both values null and
    // end up with empty strings.
    when (type) {
        AuthenticatorType.Fido2 -> {
            title = R.string.ts_authenticator_fido2
            introductions = R.string.ts_authenticator_fido2_description
        }
        AuthenticatorType.Password -> {

            if (actionContext.parsePolicyAction == TSDPolicyAction.TOTP_PROVISION) {
                title = R.string.ts_session_totp_provision_password_title
                introductions = R.string.ts_authenticator_password_intro_auth
            }
            else if (actionContext.parsePolicyAction == TSDPolicyAction.TOTP_GENERATION) {
                title = R.string.ts_session_totp_generation_password_title
                introductions = R.string.ts_authenticator_password_intro_auth
            }
            else if (mode == AuthenticatorSessionMode.Registration) {
                title = R.string.ts_authenticator_password_title_reg
                introductions = R.string.ts_authenticator_password_intro_reg
            }
            else {
                title = R.string.ts_authenticator_password_title_auth
                introductions = R.string.ts_authenticator_password_intro_auth
            }
        }
        // Fingerprint has no TOTP provision case. Under that action it falls through to the
        // mode-based titles.
        AuthenticatorType.Fingerprint -> {
            title =

                if (actionContext.parsePolicyAction == TSDPolicyAction.TOTP_GENERATION) {
                    R.string.ts_session_totp_generation_fingerprint_title
                }
                else if (mode == AuthenticatorSessionMode.Registration) {
                    R.string.ts_authenticator_fingerprint_title_reg
                }
                else {
                    R.string.ts_authenticator_fingerprint_title_auth
                }

            // The same resource is used for both title and introductions.
            introductions = title
        }
        AuthenticatorType.DeviceBiometrics -> {

            if (actionContext.parsePolicyAction == TSDPolicyAction.TOTP_GENERATION) {
                title = R.string.ts_session_totp_generation_device_biometrics_title
                introductions = R.string.ts_authenticator_device_biometrics_intro_reg
            }
            else if (mode == AuthenticatorSessionMode.Registration) {
                title = R.string.ts_authenticator_device_biometrics_title_reg
                introductions = R.string.ts_authenticator_device_biometrics_intro_reg
            }
            else {
                title = R.string.ts_authenticator_device_biometrics_title_auth
                introductions = R.string.ts_authenticator_device_biometrics_intro_auth
            }
        }
        AuthenticatorType.Pincode -> {

            if (actionContext.parsePolicyAction == TSDPolicyAction.TOTP_PROVISION) {
                title = R.string.ts_session_totp_provision_pin_title
                introductions = R.string.ts_authenticator_pin_intro_auth
            }
            else if (actionContext.parsePolicyAction == TSDPolicyAction.TOTP_GENERATION) {
                title = R.string.ts_session_totp_generation_pin_title
                introductions = R.string.ts_authenticator_pin_intro_auth
            }
            else if (mode == AuthenticatorSessionMode.Registration) {
                title = R.string.ts_authenticator_pin_title_reg
                introductions = R.string.ts_authenticator_pin_intro_reg
            }
            else {
                title = R.string.ts_authenticator_pin_title_auth
                introductions = R.string.ts_authenticator_pin_intro_auth
            }
        }
        AuthenticatorType.Pattern -> {
            if (actionContext.parsePolicyAction == TSDPolicyAction.TOTP_PROVISION) {
                title = R.string.ts_session_totp_provision_pattern_title
                introductions = R.string.ts_authenticator_pattern_intro_auth
            }
            else if (actionContext.parsePolicyAction == TSDPolicyAction.TOTP_GENERATION) {
                title = R.string.ts_session_totp_generation_pattern_title
                introductions = R.string.ts_authenticator_pattern_intro_auth
            }
            else if (mode == AuthenticatorSessionMode.Registration) {
                title = R.string.ts_authenticator_pattern_title_reg
                introductions = R.string.ts_authenticator_pattern_intro_reg
            }
            else {
                title = R.string.ts_authenticator_pattern_title_auth
                introductions = R.string.ts_authenticator_pattern_intro_auth
            }
        }

        // Questions in registration set only a title, so their introductions come out empty.
        AuthenticatorType.Questions -> {
            if (mode == AuthenticatorSessionMode.Registration) {
                title = R.string.ts_authenticator_questions_title_reg
            }
            else {
                title = R.string.ts_authenticator_questions_title_auth
                introductions = R.string.ts_authenticator_questions_intro_auth
            }
        }

        AuthenticatorType.Voice -> {

            if (mode == AuthenticatorSessionMode.Registration) {
                title = R.string.ts_authenticator_voice_title_reg
                introductions = R.string.ts_authenticator_voice_intro_reg
            }
            else {
                title = R.string.ts_authenticator_voice_title_auth
                introductions = R.string.ts_authenticator_voice_intro_auth
            }
        }

        AuthenticatorType.Face -> {

            if (mode == AuthenticatorSessionMode.Registration) {
                title = R.string.ts_authenticator_face_title_reg
                introductions = R.string.ts_authenticator_face_intro_reg
            }
            else {
                title = R.string.ts_authenticator_face_title_auth
                introductions = R.string.ts_authenticator_face_intro_auth
            }
        }

        AuthenticatorType.Totp -> {
            title = R.string.ts_authenticator_totp_title
            introductions = R.string.ts_authenticator_totp_targets_intro
        }

        AuthenticatorType.MobileApprove -> {
            title = R.string.ts_authenticator_mobile_approve_title
            introductions = R.string.ts_authenticator_mobile_approve_targets_intro
        }

        // Otp sets only a title, so its introductions come out empty.
        AuthenticatorType.Otp -> {
            title = R.string.ts_authenticator_otp_title_auth
        }
        else -> { /* Intentionally empty */ }
    }

    // A null resource or a null formatted text both become "".
    return TSDAuthenticatorSession(
        if (title != null) vm.formatString(title) ?: "" else "",
        if (introductions != null) vm.formatString(introductions) ?: "" else "",
        actionContext.parsePolicyAction,
        holder
    )
}

/**
 * Utility function to parse data from the SDK to our UI data.
 *
 * @param vm - [TSViewModel] viewModel.
 * @return The [TSDAuthenticator].
 */
internal fun AuthenticatorDescription.parseAuthenticator(vm: TSViewModel<*>): TSDAuthenticator<AuthenticatorDescription> {
    return this.parseAuthenticator(vm, this)
}

/**
 * Sub util function to get the [TSDAuthenticator] name by its authenticator id.
 *
 * @param vm - [TSViewModel] viewModel.
 * @return The [TSDAuthenticator] name.
 */
internal fun AuthenticatorDescription.parseAuthenticatorName(vm: TSViewModel<*>): String {
    // The string is looked up by a name built from the authenticator id. Example: id "password"
    // looks up "ts_authenticator_password".
    return vm.formatString("ts_authenticator_$authenticatorId")
}

/**
 * Sub util function to get [TSDAuthenticator] from its [AuthenticatorDescription]
 *
 * @param vm - [TSViewModel] viewModel.
 * @param holder - The [AuthenticatorDescription] or [ConfigurableAuthenticator] or [AuthenticationOption] data holder.
 * @return The [TSDAuthenticator].
 */
internal fun <DataHolder : Any> AuthenticatorDescription.parseAuthenticator(
    vm: TSViewModel<*>,
    holder: DataHolder
): TSDAuthenticator<DataHolder> {
    val name = parseAuthenticatorName(vm)
    var introductions = ""
    val icon: Int

    // Types not listed here get an empty introduction and the placeholder icon.
    when (type) {

        AuthenticatorType.Fido2 -> {
            introductions = vm.formatString(R.string.ts_authenticator_fido2_description)
            icon = R.drawable.ts_ic_placeholder
        }

        AuthenticatorType.Password -> {
            introductions = vm.formatString(R.string.ts_authenticator_password_description)
            icon = R.drawable.ts_ic_auth_password
        }

        AuthenticatorType.Fingerprint -> {
            introductions = vm.formatString(R.string.ts_authenticator_fingerprint_description)
            icon = R.drawable.ts_ic_auth_fingerprint
        }

        AuthenticatorType.DeviceBiometrics -> {
            introductions = app.getString(R.string.ts_authenticator_device_biometrics_description)
            icon = R.drawable.ts_ic_auth_fingerprint
        }

        AuthenticatorType.Pincode -> {
            introductions = vm.formatString(R.string.ts_authenticator_pin_description)
            icon = R.drawable.ts_ic_auth_pin
        }

        AuthenticatorType.Pattern -> {
            introductions = vm.formatString(R.string.ts_authenticator_pattern_description)
            icon = R.drawable.ts_ic_auth_pattern
        }

        AuthenticatorType.Otp -> {
            introductions = vm.formatString(R.string.ts_authenticator_otp_description)
            icon = R.drawable.ts_ic_auth_otp
        }

        AuthenticatorType.Questions -> {
            introductions = vm.formatString(R.string.ts_authenticator_questions_description)
            icon = R.drawable.ts_ic_auth_questions
        }

        AuthenticatorType.Voice -> {
            introductions = vm.formatString(R.string.ts_authenticator_voice_description)
            icon = R.drawable.ts_ic_auth_voice
        }

        AuthenticatorType.Face -> {
            introductions = vm.formatString(R.string.ts_authenticator_face_description)
            icon = R.drawable.ts_ic_auth_face
        }

        AuthenticatorType.Totp -> {
            introductions = vm.formatString(R.string.ts_authenticator_totp_description)
            icon = R.drawable.ts_ic_auth_pin
        }

        AuthenticatorType.MobileApprove -> {
            introductions = app.getString(R.string.ts_authenticator_mobile_approve_description)
            icon = R.drawable.ts_ic_auth_mobile_approve
        }
        else -> { /* Intentionally empty */
            icon = R.drawable.ts_ic_placeholder
        }
    }

    // The non-null assertion throws when the icon cannot be loaded.
    val drawable = app.getDrawableCompat(icon)!!

    return TSDAuthenticator(
        name,
        introductions,
        drawable,
        holder
    )
}

/**
 * Utility function to parse data from the SDK to our UI data.
 *
 * @param vm - [TSViewModel] viewModel.
 * @return The [TSDAuthenticator] list of the authenticators supported on the device.
 */
internal fun List<AuthenticationOption>.parseAuthenticators(vm: TSViewModel<*>): List<TSDAuthenticator<AuthenticationOption>> {

    val states = mutableListOf<TSDAuthenticator<AuthenticationOption>>()

    // Options not supported on the device are dropped, then sorted into three groups: default (0),
    // registered (1), unregistered (2). The second key only separates non-defaults, because
    // defaults already lead on the first key. sortedWith is stable, so each group keeps its input
    // order. Example: [A unregistered, B default, C registered] gives [B, C, A].
    this.filter { it.authenticator.supportedOnDevice == true }
        .sortedWith(compareBy( { if (it.authenticator.defaultAuthenticator) 0 else 1 },  //Default first
                            { if (!it.authenticator.defaultAuthenticator) {             //registered
                                if (!it.authenticator.registered) 2
                                else
                                    1
                            }
                            else
                                0 }))
        .forEach {
            states.add(it.authenticator.parseAuthenticator(vm, it))
        }

    return states
}

/**
 * Utility function to create data for UI process from the SDK authenticators search result.
 * @param vm - [TSViewModel] viewModel.
 * @return The [TSDAuthenticator] list of the authenticators supported on the device.
 */
internal fun List<ConfigurableAuthenticator>.parseConfigurableAuthenticators(vm: TSViewModel<*>): List<TSDAuthenticator<ConfigurableAuthenticator>> {

    val states = mutableListOf<TSDAuthenticator<ConfigurableAuthenticator>>()

    // Same filter and ordering as parseAuthenticators, read from the description: default, then
    // registered, then unregistered, with input order kept inside each group.
    this.filter { it.description.supportedOnDevice == true }
        .sortedWith(compareBy( { if (it.description.defaultAuthenticator) 0 else 1 },  //Default first
                            { if (!it.description.defaultAuthenticator) {  //registered
                                if (!it.description.registered) 2
                                else
                                    1
                            }
                            else
                                0 }))
        .forEach {
            states.add(it.description.parseAuthenticator(vm, it))
        }

    return states
}

/**
 * Adds the entry to the map.
 * @return The same map.
 */
internal fun MutableMap<AuthenticationErrorRecovery, String>.put(pair: Map.Entry<AuthenticationErrorRecovery, String>): MutableMap<AuthenticationErrorRecovery, String> {
    // A key that is already present is overwritten. The receiver is returned so calls can be
    // chained.
    this[pair.key] = pair.value
    return this
}

/**
 * Adds all the entries to the map.
 * @return The same map.
 */
internal fun MutableMap<AuthenticationErrorRecovery, String>.put(vararg pairs: Map.Entry<AuthenticationErrorRecovery, String>): MutableMap<AuthenticationErrorRecovery, String> {
    // Entries are applied in order, so when keys repeat the last entry wins.
    for (entry in pairs) {
        this[entry.key] = entry.value
    }
    return this
}

/**
 * Utility function to create a data error object in whatever kind of recovery that match.
 * @param error - The [AuthenticationError].
 * @param validRecoveries - Optional/valid actions.
 * @return The [TSDAuthenticationError].
 */
internal fun TSAuthenticatorViewModel<*, *>.parseError(error: AuthenticationError,
                                               validRecoveries: List<AuthenticationErrorRecovery>
): TSDAuthenticationError {

    val actions = mutableMapOf<AuthenticationErrorRecovery, String>()

    // Each recovery is turned into an entry carrying its display text for this error and UI
    // context.
    validRecoveries.forEach { recovery ->
        actions.put(TSDAuthenticationErrorRecovery(
            app,
            uiContext,
            recovery,
            error))
    }

    //Prefer SelectAuthenticator over ChangeAuthenticator when both are offered.
    if (actions[AuthenticationErrorRecovery.SelectAuthenticator] != null) {
        // This runs after every recovery is in the map, so the order of validRecoveries does not
        // matter. The map holds one entry per recovery, so duplicate entries in the list collapse
        // into one.
        actions.remove(AuthenticationErrorRecovery.ChangeAuthenticator)
    }

    Timber.d("onStart() actions: $error")

    val details = this.parseErrorMetadata(error,
        this.currentMode,
        this.authenticator.dataHolder.type)

    return TSDAuthenticationError(details.title, details.introductions, error, actions)
}

/**
 * Utility function to create a [TSDAuthenticationError].
 * ~ in case that there is a recovery through try again process.
 * @param error - The [AuthenticationError].
 * @param defaultRecovery - Default action instead of retrying which isn't supported.
 * @param uiContext - Current action UI context.
 * @param mode - Current session mode.
 *
 * @return Null - in case that not supported, otherwise new [TSDAuthenticationError] instance.
 */
internal fun TSAuthenticatorViewModel<*, *>.parseErrorRetryRecoveryOrNull(error: AuthenticationError,
                                               defaultRecovery: AuthenticationErrorRecovery,
                                               uiContext: UIContext,
                                               mode: AuthenticatorSessionMode
): TSDAuthenticationError? {

    // Only RetryAuthenticator produces a result. Any other default recovery returns null.
    if (defaultRecovery != AuthenticationErrorRecovery.RetryAuthenticator)  return null //not supported action..

    val details = this.parseErrorMetadata(error,
        mode,
        this.authenticator.dataHolder.type)

    // The returned error always carries exactly one action: the retry recovery.
    val actions = mutableMapOf<AuthenticationErrorRecovery, String>() //make it as single option.
    actions.put(TSDAuthenticationErrorRecovery(
        app,
        uiContext,
        defaultRecovery,
        error))

    return TSDAuthenticationError(details.title, details.introductions, error, actions)
}

/**
 * In case that need to get an error message text by the error code.
 *
 * @param error - The [AuthenticationError].
 * @param mode - Current action mode.
 * @param type - The failed authenticator type.
 * @return The [TSDItemExpanded].
 */
internal fun TSViewModel<*>.parseErrorMetadata(error: AuthenticationError,
                               mode: AuthenticatorSessionMode,
                               type: AuthenticatorType): TSDItemExpanded {


    var title: String? = null
    var introductions: String? = null

    // The lambda writes into the captured title and introductions, and passes error.message as the
    // format argument of the content text.
    val setDefaults = {

        if (mode == AuthenticatorSessionMode.Authentication) {
            title = formatString(R.string.ts_promise_error_default_title_auth)
            introductions =
                formatString(R.string.ts_promise_error_default_content_auth,
                    error.message.orEmpty())
        }
        else {
            title = formatString(R.string.ts_promise_error_default_title_reg)
            introductions =
                formatString(R.string.ts_promise_error_default_content_reg,
                    error.message.orEmpty())
        }
    }

    when(error.errorCode) {
        AuthenticationErrorCode.AllAuthenticatorsLocked,
        AuthenticationErrorCode.AuthenticatorLocked,
        AuthenticationErrorCode.AuthenticatorExternalConfigError -> {

            // Lock texts are used only for Fingerprint, FaceID and DeviceBiometrics. Every other
            // type falls back to the mode-based default texts.
            if (type == AuthenticatorType.Fingerprint  || type == AuthenticatorType.FaceID || type == AuthenticatorType.DeviceBiometrics) {
                title = formatString(R.string.ts_promise_error_lock_title)
                introductions = formatString(R.string.ts_promise_error_lock_content)
            }
            else {
                setDefaults()
            }
        }

        AuthenticationErrorCode.InvalidInput -> {
            // Lock is tested before expiry, so an error that is both locked and expired shows the
            // lock text.
            when {
                error.isLocked() -> {
                    title = formatString(R.string.ts_promise_error_lock_title)
                    introductions = formatString(R.string.ts_promise_error_lock_content)
                }
                error.isExpiry() -> {
                    title = formatString(R.string.ts_authenticator_otp_error_code_expired)
                    introductions = formatString(R.string.ts_promise_error_default_content_auth, error.message.orEmpty())
                }
                else -> {
                    if (mode == AuthenticatorSessionMode.Authentication) {
                        title = formatString(R.string.ts_promise_error_default_title_auth)
                        introductions = formatString(R.string.ts_promise_error_default_content_auth, error.message.orEmpty())
                    }
                    else {
                        title = formatString(R.string.ts_promise_error_default_title_reg)
                        introductions = formatString(R.string.ts_promise_error_default_content_reg, error.message.orEmpty())
                    }
                }
            }
        }
        else -> setDefaults()
    }

    // The getters throw only when a property is read, not when this object is built. Every branch
    // above assigns both values, so a throw needs formatString to have produced null.
    return object : TSDItemExpanded {

        override val title: String
            get() = title ?: throw DefaultUIHandlerUnsupportedException("No authenticator name for $type")

        override val introductions: String
            get() = introductions ?: throw DefaultUIHandlerUnsupportedException("No introductions name for $type")

    }
}

/**
 * @receiver Required action.
 * @param validRecoveries - Usually from the session "validRecoveries"
 * @return null/not found in the list, otherwise action exists and equal.
 */
internal fun AuthenticationErrorRecovery.findRecovery(validRecoveries: List<AuthenticationErrorRecovery>
): AuthenticationErrorRecovery? {
    // Returns the receiver itself when the list contains it, otherwise null.
    return validRecoveries.firstOrNull { it == this}
}

/**
 * @receiver Required action.
 * @param validRecoveries - Usually from the session "validRecoveries"
 * @param defaultRecovery - Usually [AuthenticationErrorRecovery.RetryAuthenticator] is default
 * @return null/not found in the list, otherwise action exists and equal.
 */
internal fun AuthenticationErrorRecovery.findRecovery(validRecoveries: List<AuthenticationErrorRecovery>,
               defaultRecovery: AuthenticationErrorRecovery
): AuthenticationErrorRecovery? {

    // The default recovery is returned even when validRecoveries does not contain it.
    if (defaultRecovery == this) return defaultRecovery

    return validRecoveries.firstOrNull { it == this}
}

/**
 * Scanning and decoding method check by the qr format of the fragment's view model.
 *
 * @return True, in case that need to process in a decoding way, otherwise do what ever in the fragment layer.
 */
internal fun <VM : ScanQRViewModel> TSFragment<out VM>.shouldDecode(): Boolean {
    return viewModel.qrFormat.shouldDecode()
}

/**
 * Scanning and decoding method check by the qr format.
 *
 * @return True, in case that need to process in a decoding way, otherwise do what ever in the fragment layer..
 */
internal fun QrCodeFormat.shouldDecode(): Boolean {
    // Only the Binary format is decoded. Every other format is left to the fragment.
    return this == QrCodeFormat.Binary
}

/**
 * Utility function to decode from base 64
 *
 * @return The decoded string, or the source string in case that decoding fails.
 */
internal fun String.fromBase64(): String {
    try {

        // A failed decode is logged and the input comes back unchanged, so a caller cannot tell
        // undecoded text from decoded text.
        val res = Base64.decode(this, Base64.DEFAULT)
        return String(res, Charsets.UTF_8)

    }
    catch (exception: Exception) {
        Timber.e("toBase64() parsing failed. reason: ${exception.message}")
        return this
    }
}

/**
 * Utility function to code as base 64
 *
 * @return The encoded string, or the source string in case that something went wrong.
 */
internal fun String.toBase64(): String {
    return try {
        // Line breaks the encoder inserts are removed, so the result is always a single line. On
        // failure the input is returned unchanged.
        Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.DEFAULT).replace(
            "\n",
            ""
        )
    }
    catch (exception: Exception) {
        Timber.e("fromBase64() parsing failed. reason: ${exception.message}")
        this
    }
}

/**
 * Validation check for the target mechanism to resend.
 *
 * @return True, in case that the channel is supported otherwise false.
 */
internal fun OtpChannel.isResendAvailable(): Boolean {
    // Every channel except Unknown allows a resend.
    return this != OtpChannel.Unknown
}

/**
 * Validation check for the target mechanism to resend.
 *
 * @return True, in case that the target's channel is supported otherwise false.
 */
internal fun OtpTarget.isResendAvailable(): Boolean {
    return this.channel.isResendAvailable()
}

/**
 * @return The remaining amount of OTP retries.
 */
internal fun AuthenticationError.retriesLeft(): Int {
    // -1 means unknown: data is null, additional_data is absent, or retries_left is absent.
    return this.data?.optJSONObject("additional_data")?.optInt("retries_left", -1) ?: -1
}

/**
 * @return The remaining amount of OTP input retries.
 */
internal fun AuthenticationError.otpCodeRetriesLeft(): Int {
    // -1 when additional_data or wrong_inputs_left is absent.
    return data?.optJSONObject("additional_data")?.optInt("wrong_inputs_left", -1) ?: -1
}

/**
 * @return True in case that the additional error code marks an expiry else false.
 */
internal fun AuthenticationError.isExpiry(): Boolean {
    // True only for the value 1. A missing code turns into -1 and gives false.
    return data?.optJSONObject("additional_data")?.optInt("additional_error_code", -1).let {
        it == 1
    }
}

/**
 * @return True in case that account is locked else false.
 */
internal fun AuthenticationError.isLocked(): Boolean {

    // Check the public symbolic property of the error.
    getPublicSymbolicProperty(AuthenticationErrorProperty.AuthenticatorInvalidInputErrorDescription)?.let {
        // The OS biometric lock symbols (temporary or permanent) count as locked before the data
        // flag is read.
        when (it) {
            AuthenticationErrorPropertySymbol.AuthenticatorExternalConfigErrorReasonBiometricsOsLockTemporary,
            AuthenticationErrorPropertySymbol.AuthenticatorExternalConfigErrorReasonBiometricsOsLockPermanent -> {
                Timber.w("isLocked() result with 'getPublicSymbolicProperty'")
                return true
            }
            else -> { /* Do Nothing */ }
        }
    }

    // Check if locked from the AuthenticationFailure data.
    return data?.optJSONObject("additional_data")?.optBoolean("locked", false) ?: false
}

internal fun DeviceInfo.deviceLastAccessLocation(context: Context): String? {

    try {

        val location = lastAccessLocation
        // A latitude or a longitude of exactly 0.0 is treated as no location, and no lookup is
        // made.
        if (location.latitude == 0.0 || location.longitude == 0.0) return null

        val gcd = Geocoder(context, Locale.getDefault())
        // At most one address is requested. Any exception from the lookup is logged and leads to
        // null.
        val addresses = gcd.getFromLocation(
            location.latitude, location.longitude, 1
        )

        if (addresses.isNotEmpty()) {
            if (addresses[0] != null) {
                // Only the first address line of the first result is used. Null when that line is
                // absent.
                val str = addresses[0].getAddressLine(0)

                if (str != null) {
                    return addresses[0].getAddressLine(0)
                }
            }
        }
    }
    catch (exception: Exception) {
        Timber.e(exception, "could not get location.")
    }

    return null
}

internal fun SDKConnectionSettings.toStrings(): String {

    return "" +
            "SDKConnectionSettings{" +
            "mServerAddress='" + this.serverAddress + '\'' +
            ", mRealm='" + this.realm + '\'' +
            ", mAppId='" + this.appId + '\'' +
            ", mTokenName='" + this.tokenName + '\'' +
            ", mToken='" + this.token + '\'' +
            ", mCryptoMode=" + this.cryptoMode +
            '}'
}

/**
 * Extract the first number of the expected length from the input.
 * @param input The message text.
 * @param otpLength The expected code length.
 *
 * @return The matching number, otherwise null.
 */
internal fun extractOtpCode(input: String, otpLength: Int?): String? {

    // The pattern allows a leading minus, so "-123456" is one 7-character match and never equals a
    // length of 6. Example: "Code 123456 expires in 10" with otpLength 6 returns "123456" and
    // skips "10". A null otpLength becomes -1, which no match can equal, so the result is always
    // null.
    val pattern = Pattern.compile("-?\\d+")
    val matcher = pattern.matcher(input)
    val optCodeLen = otpLength ?: -1

    while (matcher.find()) {
        val result = matcher.group()
        // Only an exact length match is returned. A longer run of digits is not cut down, so
        // "1234567" never yields a 6-digit code.
        if (result.length == optCodeLen) {
            return result
        }
    }

    Timber.w("extractOtpCode: failed to parse input. Listener still on. message: '$input'")
    return null
}

internal fun ClipboardManager.getClipboardText(context: Context?): String? {

    // Only the first item of the primary clip is read. Non-text content is turned into text by
    // coerceToText.
    if (!hasPrimaryClip()) return null

    val clipboardData = primaryClip ?: return null

    if (this.primaryClip != null && clipboardData.itemCount > 0) {

        val item = clipboardData.getItemAt(0)
        return item.coerceToText(context)?.toString()
    }

    return null
}

/**
 * Selects the control request to use when the user cancels the authenticator session.
 *
 * @return Optional user response actions (Based on optional switch action)
 */
internal fun selectCancellationAction(validOptions: List<ControlRequestType>,
                                      session: UIAuthenticatorSession<InputResponseType>): ControlRequestType {

    // SelectMethod is preferred over ChangeMethod. AbortAuthentication is used when neither is
    // offered.
    fun selectOption(options: List<ControlRequestType>): ControlRequestType {

        var action = AbortAuthentication

        if (options.contains(SelectMethod)) {
            action = SelectMethod
        }
        else {
            if (options.contains(ChangeMethod)) {
                action = ChangeMethod
            }
        }

        return action
    }

    var action: ControlRequestType = AbortAuthentication

    // Sessions that are not TSAuthenticatorSession always abort.
    if (session is TSAuthenticatorSession<*>) {

        val actionContext = session.actionContext

        // In the promotion case only SelectMethod can replace abort. ChangeMethod is never chosen
        // here.
        if (session.clientContext.containsAndRemove("register_via_promotion")) {
            if (validOptions.contains(SelectMethod)) action = SelectMethod
        }
        else {
            // TOTP provision and generation are tested before the mode, so they pick a switch
            // option even during registration.
            when {
                actionContext.parsePolicyAction == TSDPolicyAction.TOTP_PROVISION -> {
                    action = selectOption(validOptions)
                }
                actionContext.parsePolicyAction == TSDPolicyAction.TOTP_GENERATION -> {
                    action = selectOption(validOptions)
                }
                session.mode == AuthenticatorSessionMode.Authentication -> {
                    action = selectOption(validOptions)
                }
                else -> action = AbortAuthentication
            }
        }
    }

    return action
}
