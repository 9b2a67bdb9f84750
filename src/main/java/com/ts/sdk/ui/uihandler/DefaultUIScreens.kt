/*
 * Maps each screen tag from DefaultUITags to the fully qualified class name of the fragment shown
 * for that screen by default, and exposes both as the tag and defaultClassName properties of
 * DefaultUIScreenWithClass. Most names come from the javaName extension at the bottom. javaName
 * reads the Kotlin qualifiedName of a class reference and falls back to the Java canonical name
 * when that is null. Keeping names as strings lets callers compare or look up a screen by name
 * without holding a class reference. Not every screen tag in DefaultUITags has an entry: the
 * manage-account form and cancellation options tags have none here.
 */
package com.ts.sdk.ui.uihandler

import com.ts.sdk.ui.controlflow.promise.confirmation.TSConfirmationFragment
import com.ts.sdk.ui.controlflow.promise.confirmation.TSInformationFragment
import com.ts.sdk.ui.controlflow.promise.confirmation.TSRejectionFragment
import com.ts.sdk.ui.controlflow.promise.fallback.TSFallbackDialogFragment
import com.ts.sdk.ui.controlflow.promise.ia.TSInvalidAuthenticatorDialogFragment
import com.ts.sdk.ui.controlflow.promise.sa.TSSelectAuthenticatorFragment
import com.ts.sdk.ui.controlflow.promise.scan.qr.TSScanQrFragment
import com.ts.sdk.ui.controlflow.session.approval.TSApprovalFragment
import com.ts.sdk.ui.controlflow.session.authenticator.csm.TSTicketWaitFragment
import com.ts.sdk.ui.controlflow.session.authenticator.face.TSFaceFragment
import com.ts.sdk.ui.controlflow.session.authenticator.fingerprint.TSFingerprintDialogFragment
import com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve.TSMobileApproveFragment
import com.ts.sdk.ui.controlflow.session.authenticator.otp.TSOtpFragment
import com.ts.sdk.ui.controlflow.session.authenticator.password.TSFido2Fragment
import com.ts.sdk.ui.controlflow.session.authenticator.password.TSPasswordFragment
import com.ts.sdk.ui.controlflow.session.authenticator.pattern.TSPatternFragment
import com.ts.sdk.ui.controlflow.session.authenticator.pincode.TSPincodeFragment
import com.ts.sdk.ui.controlflow.session.authenticator.questions.TSQuestionsFragment
import com.ts.sdk.ui.controlflow.session.authenticator.totp.TSTotpFragment
import com.ts.sdk.ui.controlflow.session.authenticator.voice.TSVoiceFragment
import com.ts.sdk.ui.controlflow.session.config.TSConfigurationFragment
import com.ts.sdk.ui.controlflow.session.dm.TSDeviceManagementFragment
import com.ts.sdk.ui.controlflow.session.promotion.TSPromotionFragment
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationFragment
import kotlin.reflect.KClass

/**
 * Default screens, each mapping a screen tag to the name of its default fragment class.
 */
@Suppress("KDocMissingDocumentation")
enum class DefaultUIScreens(override val tag: String, override val defaultClassName: String) :
        DefaultUIScreenWithClass {
    /**
     * Each entry's class name is computed once, when the enum is initialised. For example, this
     * entry yields "com.ts.sdk.ui.controlflow.session.authenticator.password.TSFido2Fragment",
     * because the import places TSFido2Fragment in the password package.
     */
    AUTHENTICATOR_FIDO2(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_FIDO2, TSFido2Fragment::class.javaName),
    AUTHENTICATOR_PASSWORD(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_PASSWORD, TSPasswordFragment::class.javaName),
    /**
     * The class referenced here is a dialog fragment, not a plain fragment, so code that builds a
     * screen from this name gets a dialog type.
     */
    AUTHENTICATOR_FINGERPRINT(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_FINGERPRINT, TSFingerprintDialogFragment::class.javaName),
    AUTHENTICATOR_PINCODE(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_PINCODE, TSPincodeFragment::class.javaName),
    AUTHENTICATOR_PATTERN(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_PATTERN, TSPatternFragment::class.javaName),
    AUTHENTICATOR_VOICE(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_VOICE, TSVoiceFragment::class.javaName),
    AUTHENTICATOR_FACE(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_FACE, TSFaceFragment::class.javaName),
    AUTHENTICATOR_QUESTIONS(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_QUESTIONS, TSQuestionsFragment::class.javaName),
    AUTHENTICATOR_MOBILE_APPROVE(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_MOBILE_APPROVE, TSMobileApproveFragment::class.javaName),
    AUTHENTICATOR_OTP(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_OTP, TSOtpFragment::class.javaName),
    /**
     * AUTHENTICATOR_TOTP and TOTP_GENERATION have separate tags and separate classes, so replacing
     * one screen does not change the other.
     */
    AUTHENTICATOR_TOTP(DefaultUITags.TAG_SCREEN_AUTHENTICATOR_TOTP, TSTotpFragment::class.javaName),
    TOTP_GENERATION(DefaultUITags.TAG_SCREEN_TOTP_GENERATION, TSTotpGenerationFragment::class.javaName),
    CONFIGURATION(DefaultUITags.TAG_SCREEN_CONFIGURATION, TSConfigurationFragment::class.javaName),
    APPROVAL(DefaultUITags.TAG_SCREEN_APPROVAL, TSApprovalFragment::class.javaName),
    DEVICE_MANAGEMENT(DefaultUITags.TAG_SCREEN_DEVICE_MANAGEMENT, TSDeviceManagementFragment::class.javaName),
    TICKET_WAIT(DefaultUITags.TAG_SCREEN_TICKET_WAIT, TSTicketWaitFragment::class.javaName),
    PROMOTION(DefaultUITags.TAG_SCREEN_PROMOTION, TSPromotionFragment::class.javaName),
    /**
     * The entries from SELECT_AUTHENTICATOR through FALLBACK_OPTIONS use classes from the promise
     * packages. The entries above them use the session packages.
     */
    SELECT_AUTHENTICATOR(DefaultUITags.TAG_SCREEN_SELECT_AUTHENTICATOR, TSSelectAuthenticatorFragment::class.javaName),
    SCAN_QR(DefaultUITags.TAG_SCREEN_SCAN_QR, TSScanQrFragment::class.javaName),
    REJECTION(DefaultUITags.TAG_SCREEN_REJECTION, TSRejectionFragment::class.javaName),
    INFORMATION(DefaultUITags.TAG_SCREEN_INFORMATION, TSInformationFragment::class.javaName),
    CONFIRMATION(DefaultUITags.TAG_SCREEN_CONFIRMATION, TSConfirmationFragment::class.javaName),
    /**
     * Like the fingerprint entry, this entry and FALLBACK_OPTIONS name dialog fragment classes.
     */
    INVALID_AUTHENTICATORS(DefaultUITags.TAG_SCREEN_INVALID_AUTHENTICATORS, TSInvalidAuthenticatorDialogFragment::class.javaName),
    FALLBACK_OPTIONS(DefaultUITags.TAG_SCREEN_FALLBACK_OPTIONS, TSFallbackDialogFragment::class.javaName),
    /**
     * This is the only entry given as a string literal rather than through javaName. The compiler
     * does not check that this class exists, so renaming or moving the class requires updating
     * this string by hand.
     */
    PLUGIN_DYNAMIC_FORM(DefaultUITags.TAG_SCREEN_PLUGIN_DYNAMIC_FORM, "com.ts.mobile.plugins.form.settings.views.TSDynamicFormFragment");
}

/**
 * Parse a Kotlin class into a Java-completely-qualified name.
 */
val KClass<out Any>.javaName: String
    get() = qualifiedName ?: this.java.canonicalName
