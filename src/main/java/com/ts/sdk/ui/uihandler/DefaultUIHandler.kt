/*
 * Serves as the default bridge between the SDK's UIHandler callbacks and this UI layer, and also
 * acts as its TSSessionRouter. Factory methods answer each authenticator, selection, confirmation
 * or management request with a TS session or promise object. addWithSession and removeWithSession
 * turn a TSJourneyAction into fragment or dialog requests on the listener found from the action's
 * client context. Several callbacks return an already completed PromiseFuture instead of showing
 * UI. Three factories throw, so a subclass must supply them, and construction registers the
 * Application and this router with DIProvider before any method can be called on the instance.
 */
package com.ts.sdk.ui.uihandler

import android.app.Application
import android.content.Context
import android.content.Intent

import androidx.fragment.app.DialogFragment

import com.ts.mobile.sdk.AudioAcquisitionStepDescription
import com.ts.mobile.sdk.AudioInputResponse
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationOption
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorFallbackAction
import com.ts.mobile.sdk.AuthenticatorSelectionResult
import com.ts.mobile.sdk.CameraAcquisitionStepDescription
import com.ts.mobile.sdk.CameraInputResponse
import com.ts.mobile.sdk.ConfirmationInput
import com.ts.mobile.sdk.ControlRequest
import com.ts.mobile.sdk.ControlRequestType
import com.ts.mobile.sdk.DeviceBiometricsInput
import com.ts.mobile.sdk.Fido2InputResponse
import com.ts.mobile.sdk.FingerprintInput
import com.ts.mobile.sdk.FingerprintPromptController
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.JsonDataProcessingResult
import com.ts.mobile.sdk.NativeFaceInput
import com.ts.mobile.sdk.OtpTarget
import com.ts.mobile.sdk.PasswordInput
import com.ts.mobile.sdk.PatternInput
import com.ts.mobile.sdk.PinInput
import com.ts.mobile.sdk.PlaceholderInputResponse
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.RedirectInput
import com.ts.mobile.sdk.RedirectResponseType
import com.ts.mobile.sdk.RedirectType
import com.ts.mobile.sdk.ScanQrSession
import com.ts.mobile.sdk.SecurityQuestionInputResponse
import com.ts.mobile.sdk.SecurityQuestionStepDescription
import com.ts.mobile.sdk.StartActivityReason
import com.ts.mobile.sdk.UIApprovalsSession
import com.ts.mobile.sdk.UIAuthenticationConfigurationSession
import com.ts.mobile.sdk.UIAuthenticatorSession
import com.ts.mobile.sdk.UIAuthenticatorSessionMobileApprove
import com.ts.mobile.sdk.UIAuthenticatorSessionOtp
import com.ts.mobile.sdk.UIAuthenticatorSessionTotp
import com.ts.mobile.sdk.UIDeviceManagementSession
import com.ts.mobile.sdk.UIFormSession
import com.ts.mobile.sdk.UIHandler
import com.ts.mobile.sdk.UIMultiInputAuthenticationSession
import com.ts.mobile.sdk.UIPromotionSession
import com.ts.mobile.sdk.UITicketWaitSession
import com.ts.mobile.sdk.UITotpGenerationSession
import com.ts.mobile.sdk.UnregistrationInput
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.DIProvider
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorSession
import com.ts.sdk.ui.base.mvvm.TSJourneyAction
import com.ts.sdk.ui.base.mvvm.TSSessionRouter
import com.ts.sdk.ui.base.utils.selectCancellationAction
import com.ts.sdk.ui.base.utils.contains
import com.ts.sdk.ui.base.utils.modify
import com.ts.sdk.ui.base.utils.shouldPushViewNextView
import com.ts.sdk.ui.controlflow.promise.confirmation.ConfirmationType
import com.ts.sdk.ui.controlflow.promise.confirmation.TSConfirmationPromise
import com.ts.sdk.ui.controlflow.promise.fallback.TSFallbackPromise
import com.ts.sdk.ui.controlflow.promise.ia.TSInvalidAuthenticatorPromise
import com.ts.sdk.ui.controlflow.promise.sa.TSSelectAuthenticatorPromise
import com.ts.sdk.ui.controlflow.promise.scan.qr.TSScanQRSession
import com.ts.sdk.ui.controlflow.session.approval.TSApprovalSession
import com.ts.sdk.ui.controlflow.session.authenticator.csm.TSTicketWaitSession
import com.ts.sdk.ui.controlflow.session.authenticator.db.TSDeviceBiometricsSession
import com.ts.sdk.ui.controlflow.session.authenticator.face.TSFaceSession
import com.ts.sdk.ui.controlflow.session.authenticator.fingerprint.TSFingerprintSession
import com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve.TSMobileApproveSession
import com.ts.sdk.ui.controlflow.session.authenticator.otp.TSOtpSession
import com.ts.sdk.ui.controlflow.session.authenticator.password.TSFido2Session
import com.ts.sdk.ui.controlflow.session.authenticator.password.TSPasswordSession
import com.ts.sdk.ui.controlflow.session.authenticator.pattern.TSPatternSession
import com.ts.sdk.ui.controlflow.session.authenticator.pincode.TSPincodeSession
import com.ts.sdk.ui.controlflow.session.authenticator.questions.TSQuestionsSession
import com.ts.sdk.ui.controlflow.session.authenticator.totp.TSTotpSession
import com.ts.sdk.ui.controlflow.session.authenticator.voice.TSVoiceSession
import com.ts.sdk.ui.controlflow.session.config.TSConfigurationSession
import com.ts.sdk.ui.controlflow.session.dm.TSDeviceManagementSession
import com.ts.sdk.ui.controlflow.session.promotion.TSPromotionSession
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationSession

import org.json.JSONObject

import timber.log.Timber

/**
 * Base class which provides default behaviour for the UIHandler interface
 */
open class DefaultUIHandler(protected val app: Application) :
    UIHandler,
    TSSessionRouter {

    /**
     * Accepts any Context and casts its applicationContext to Application. In a normal app process
     * that object is the Application, and the cast throws ClassCastException if it is not.
     */
    constructor(
        context: Context
    ) : this(context.applicationContext as Application)

    /**
     * Runs for both constructors, because the secondary one delegates to the primary. The
     * registration therefore happens exactly once per handler instance, before any factory or
     * routing call can reach it.
     */
    init {
        DIProvider.injector.addInstance(Application::class.java, app)
        DIProvider.injector.addInstance(TSSessionRouter::class.java, this)
    }

    /**
     * Picks one of three routes for the session's fragment. A DialogFragment is checked first, so
     * it is always shown as a dialog whatever shouldPushViewNextView says. Otherwise the fragment
     * is stacked with an add when shouldPushViewNextView is true, and swapped in with a replace
     * when it is false.
     */
    override fun addWithSession(session: TSJourneyAction) {
        val fragment = session.fragment?.get()
        if (fragment != null) {
            if (fragment is DialogFragment) {
                session.clientContext
                    .findFragmentTransactionListener()
                    .requestAddDialogFragment(fragment)
            } else if (session.shouldPushViewNextView()) {
                Timber.v("addWithSession() adding session ${fragment.javaClass.simpleName}")
                session.clientContext
                    .findFragmentTransactionListener()
                    .requestAddFragment(fragment)
            } else {
                Timber.v("addWithSession() replacing session ${fragment.javaClass.simpleName}")
                session.clientContext
                    .findFragmentTransactionListener()
                    .requestReplaceFragment(fragment)
            }
        } else {
            // Reached when the session has no fragment reference, or when its reference yields
            // null. Nothing is shown in that case, and the failure is only logged.
            Timber.e("addWithSession() fragment is null. session: ${session.javaClass.simpleName}")
        }
    }

    /**
     * Hands the invalidated authenticator and the client context to a
     * TSInvalidAuthenticatorPromise. That promise is what the SDK waits on for its Boolean answer.
     */
    override fun localAuthenticatorInvalidated(
        description: AuthenticatorDescription,
        clientContext: MutableMap<String, Any>?
    ): PromiseFuture<Boolean, Void> =
        TSInvalidAuthenticatorPromise(description, null, clientContext)

    override fun controlOptionForCancellationRequestInSession(
        validOptions: List<ControlRequestType>,
        session: UIAuthenticatorSession<InputResponseType>
    ): PromiseFuture<ControlRequest, Void> =
        PromiseFuture<ControlRequest, Void>().also {
            // Completes the future before returning it, so the SDK gets its cancellation choice at
            // once without any UI. The chosen ControlRequestType comes from
            // selectCancellationAction, which is given the allowed options and the session.
            it.complete(ControlRequest.create(selectCancellationAction(validOptions, session)))
        }

    /**
     * Mirrors addWithSession. Dialogs get a dialog removal, and pushed fragments get an explicit
     * remove request.
     */
    override fun removeWithSession(session: TSJourneyAction) {
        val fragment = session.fragment?.get()
        if (fragment != null) {
            if (fragment is DialogFragment) {
                session.clientContext
                    .findFragmentTransactionListener()
                    .requestRemoveDialogFragment(fragment)
            } else if (session.shouldPushViewNextView()) {
                Timber.v("removeWithSession() removing session ${fragment.javaClass.simpleName}")
                session.clientContext
                    .findFragmentTransactionListener()
                    .requestRemoveFragment(fragment)
            } else {
                // No transaction is requested here. This matches addWithSession, where non-pushed
                // fragments were put in by replacement rather than stacked, so only a log line is
                // written.
                Timber.v("removeWithSession() replacing session ${fragment.javaClass.simpleName}")
            }
        } else {
            Timber.e("removeWithSession() fragment is null. session: ${session.javaClass.simpleName}")
        }
    }

    override fun startActivityIndicator(
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ) {
        // The log line is written even when the ts_skip_ui check below suppresses the loader.
        Timber.d("startActivityIndicator() called. showing pb-loader")
        // A client context containing the ts_skip_ui key suppresses the loader request. The
        // uiContext of the action, or null when there is no action, is passed along with it.
        if (!clientContext.contains("ts_skip_ui")) {
            clientContext.findFragmentTransactionListener()
                .requestActivityIndicator(true, actionContext?.uiContext)
        }
    }

    override fun endActivityIndicator(
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ) {
        // Unlike startActivityIndicator, this applies no ts_skip_ui check. A hide request is sent
        // whether or not the show was skipped.
        Timber.d("endActivityIndicator() called. hiding pb-loader")
        clientContext.findFragmentTransactionListener()
            .requestActivityIndicator(false, actionContext?.uiContext)
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
     * context; without it, the call throws. addFlags changes and returns the same Intent object,
     * so the caller's intent keeps the flag afterwards.
     */
    override fun startActivity(
        intent: Intent,
        reason: StartActivityReason,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ) {
        // The activity is started from the Application context, so in a new task, and reason is
        // ignored.
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Like the other authenticator factories below, this one ignores title and username. Only the
     * extra parameters of some factories are passed on to the session.
     */
    override fun createFido2AuthSession(title: String, username: String): UIAuthenticatorSession<Fido2InputResponse> = TSFido2Session()

    override fun createFingerprintAuthSession(
        title: String,
        username: String
    ): UIAuthenticatorSession<FingerprintInput> = TSFingerprintSession()

    override fun createDeviceBiometricsAuthSession(
        title: String,
        username: String
    ): UIAuthenticatorSession<DeviceBiometricsInput> = TSDeviceBiometricsSession()

    /**
     * Precondition: the session must be the TSFingerprintSession built by
     * createFingerprintAuthSession. Any other UIAuthenticatorSession makes the cast throw
     * ClassCastException.
     */
    override fun createFingerprintPromptController(session: UIAuthenticatorSession<FingerprintInput>): FingerprintPromptController =
        (session as TSFingerprintSession).controller

    override fun createPasswordAuthSession(
        title: String,
        username: String
    ): UIAuthenticatorSession<PasswordInput> = TSPasswordSession()

    /**
     * pinLength is handed to the session unchanged, so any limit on the length is applied there.
     */
    override fun createPinAuthSession(
        title: String,
        username: String,
        pinLength: Int
    ): UIAuthenticatorSession<PinInput> = TSPincodeSession(pinLength)

    /**
     * Both the list of possible targets and the optional auto-executed target are passed through
     * as given. A null autoExecedTarget is allowed by the session's constructor.
     */
    override fun createOtpAuthSession(
        title: String,
        username: String,
        possibleTargets: MutableList<OtpTarget>,
        autoExecedTarget: OtpTarget?
    ): UIAuthenticatorSessionOtp = TSOtpSession(possibleTargets, autoExecedTarget)

    /**
     * The grid width and height are passed through unchanged to size the pattern session.
     */
    override fun createPatternAuthSession(
        title: String,
        username: String,
        gridWidth: Int,
        gridHeight: Int
    ): UIAuthenticatorSession<PatternInput> = TSPatternSession(gridWidth, gridHeight)

    override fun createSecurityQuestionAuthSession(
        title: String,
        username: String
    ): UIMultiInputAuthenticationSession<SecurityQuestionInputResponse, SecurityQuestionStepDescription> = TSQuestionsSession()

    /**
     * The return type allows null, but this default always returns a new session.
     */
    override fun createFaceAuthSession(
        title: String,
        username: String
    ): UIMultiInputAuthenticationSession<CameraInputResponse, CameraAcquisitionStepDescription>? = TSFaceSession()

    override fun createVoiceAuthSession(
        title: String,
        username: String
    ): UIMultiInputAuthenticationSession<AudioInputResponse, AudioAcquisitionStepDescription>? = TSVoiceSession()

    /**
     * Always throws here. An app that needs native face authentication must subclass
     * DefaultUIHandler and override this method.
     */
    override fun createNativeFaceAuthSession(
        title: String,
        username: String
    ): UIAuthenticatorSession<NativeFaceInput> = throw DefaultUIHandlerUnsupportedException(
        "createNativeFaceAuthSession() unsupported on Android",
        "Extend DefaultUIHandler"
    )

    /**
     * Always throws, so every placeholder parameter goes unused. Placeholder authenticators work
     * only through an override in a subclass.
     */
    override fun createPlaceholderAuthSession(
        placeholderName: String,
        placeholderType: String,
        title: String,
        username: String,
        authenticatorConfiguredData: String,
        serverPayload: String
    ): UIAuthenticatorSession<PlaceholderInputResponse> = throw DefaultUIHandlerUnsupportedException(
        "createPlaceholderAuthSession() unsupported on DefaultUIHandler",
        "Extend DefaultUIHandler"
    )

    /**
     * The nullable return type would allow returning null, but this default throws instead. Form
     * handling therefore needs a subclass override.
     */
    override fun createFormSession(
        formId: String,
        payload: JSONObject
    ): UIFormSession? = throw DefaultUIHandlerUnsupportedException(
        "createFormSession() unsupported on DefaultUIHandler",
        "Extend DefaultUIHandler"
    )

    /**
     * Returns a new session on every call; title and username are not kept.
     */
    override fun createTotpAuthSession(
        title: String,
        username: String
    ): UIAuthenticatorSessionTotp = TSTotpSession()

    /**
     * The selection UI and its result come from TSSelectAuthenticatorPromise, which receives the
     * offered options together with both contexts.
     */
    override fun selectAuthenticator(
        options: List<AuthenticationOption>,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): PromiseFuture<AuthenticatorSelectionResult, Void> =
        TSSelectAuthenticatorPromise(actionContext, clientContext, options)

    /**
     * Precondition: the session must be a TSAuthenticatorSession, that is, one created by this
     * handler's factories. Any other implementation makes the cast throw ClassCastException.
     */
    override fun selectAuthenticatorFallbackAction(
        validOptions: List<AuthenticatorFallbackAction>,
        fallbackAuth: AuthenticatorDescription?,
        session: UIAuthenticatorSession<InputResponseType>,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): PromiseFuture<AuthenticatorFallbackAction, Void> =
        TSFallbackPromise(
            actionContext,
            clientContext,
            session as TSAuthenticatorSession<InputResponseType>,
            validOptions,

            fallbackAuth
        )

    /**
     * userId and actionContext are not used; every call yields a fresh promotion session.
     */
    override fun createRegistrationPromotionSession(
        userId: String,
        actionContext: PolicyAction?
    ): UIPromotionSession = TSPromotionSession()

    override fun createScanQrSession(
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): ScanQrSession = TSScanQRSession()

    /**
     * userId is not used by this default; the device management session is built without it.
     */
    override fun createDeviceManagementSession(userId: String): UIDeviceManagementSession = TSDeviceManagementSession()

    /**
     * Of the user-scoped factories here, only the approvals session receives the userId.
     */
    override fun createApprovalsSession(userId: String): UIApprovalsSession = TSApprovalSession(userId)


    override fun createAuthenticationConfigurationSession(
        userId: String
    ): UIAuthenticationConfigurationSession = TSConfigurationSession()

    /**
     * Both userId and generatorName are ignored, including a null generatorName.
     */
    override fun createTotpGenerationSession(
        userId: String,
        generatorName: String?
    ): UITotpGenerationSession = TSTotpGenerationSession()

    override fun createTicketWaitSession(
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): UITicketWaitSession = TSTicketWaitSession()

    /**
     * Only the instructions text reaches the session; title and username are dropped.
     */
    override fun createMobileApproveAuthSession(
        title: String,
        username: String,
        instructions: String
    ): UIAuthenticatorSessionMobileApprove = TSMobileApproveSession(instructions)

    /**
     * Builds a two-button confirmation of type CONFIRMATION. The continue and cancel labels are
     * passed in positional order after the title and text.
     */
    override fun getConfirmationInput(
        title: String,
        text: String,
        continueText: String,
        cancelText: String,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): PromiseFuture<ConfirmationInput, Void> =
        TSConfirmationPromise(
            actionContext,
            clientContext,
            title,
            text,
            continueText,
            cancelText,
            ConfirmationType.CONFIRMATION
        )

    /**
     * Switches to named arguments for type so that cancelText can be skipped. The call compiles
     * only because the TSConfirmationPromise constructor gives cancelText a default, so an
     * INFORMATION prompt has a single supplied button label.
     */
    override fun getInformationResponse(
        title: String,
        text: String,
        continueText: String,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): PromiseFuture<ConfirmationInput, Void> =
        TSConfirmationPromise(
            actionContext,
            clientContext,
            title,
            text,
            continueText,
            type = ConfirmationType.INFORMATION
        )

    /**
     * Uses the rejection factory, which accepts null title, text and button text, along with the
     * raw rejection data.
     */
    override fun handlePolicyRejection(
        title: String?,
        text: String?,
        buttonText: String?,
        rejectionData: JSONObject?,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): PromiseFuture<ConfirmationInput, Void> =
        TSConfirmationPromise.rejection(
            actionContext,
            clientContext,
            title,
            text,
            buttonText,
            rejectionData
        )

    /**
     * Answers at once with UnregistrationInput.create(0) and shows nothing.
     * authenticatorDescription, isPlaceholder and both contexts are ignored.
     */
    override fun handleAuthenticatorUnregistration(
        authenticatorDescription: AuthenticatorDescription,
        isPlaceholder: Boolean,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): PromiseFuture<UnregistrationInput, Void> =
        PromiseFuture<UnregistrationInput, Void>().also {
            it.complete(UnregistrationInput.create(0))
        }

    override fun controlFlowStarting(clientContext: MutableMap<String, Any>?) {
        // A null client context is logged as {} rather than null. The same applies in the two
        // callbacks below.
        Timber.v("controlFlowStarting() with client: ${clientContext ?: "{}"}")
    }

    /**
     * The error, if any, is neither logged nor acted on; only the client context is written to the
     * log.
     */
    override fun controlFlowEnded(
        error: AuthenticationError?,
        clientContext: MutableMap<String, Any>?
    ) {
        Timber.v("controlFlowEnded() with client: ${clientContext ?: "{}"}.")
    }

    override fun controlFlowCancelled(clientContext: MutableMap<String, Any>?) {
        Timber.v("controlFlowCancelled() with client: ${clientContext ?: "{}"}")
    }

    /**
     * Intentionally empty. Both action-level hooks are open overrides that a subclass can fill in.
     */
    override fun controlFlowActionStarting(
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ) {
    }

    override fun controlFlowActionEnded(
        error: AuthenticationError?,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ) {
    }

    /**
     * Returns false for every action and client context, regardless of what is passed in.
     */
    override fun shouldIncludeDisabledAuthenticatorsInMenu(
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): Boolean {
        return false
    }

    override fun handlePolicyRedirect(
        redirectType: RedirectType,
        policyId: String?,
        userId: String?,
        additionalParameters: JSONObject?,
        clientContext: MutableMap<String, Any>?
    ): PromiseFuture<RedirectInput, Void> {
        // The future is completed inside also, so the caller receives an already resolved redirect
        // answer.
        return PromiseFuture<RedirectInput, Void>().also {
            // The username is recorded in the client context only when the redirect supplies one;
            // a null userId leaves the context untouched. The key
            // ts_updated_username_from_redirect is where later code can read it.
            if (userId != null) {
                clientContext.modify(
                    "ts_updated_username_from_redirect",
                    userId
                )
            }
            // Answers RedirectToPolicy for every redirectType. policyId and additionalParameters
            // are not consulted here.
            it.complete(RedirectInput.create(RedirectResponseType.RedirectToPolicy))
        }
    }

    override fun processJsonData(
        jsonData: JSONObject,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): PromiseFuture<JsonDataProcessingResult, Void> =
        PromiseFuture<JsonDataProcessingResult, Void>().also {
            // Reports success with true for any jsonData, without reading it, and completes before
            // the future is returned.
            it.complete(JsonDataProcessingResult.create(true))
        }
}
