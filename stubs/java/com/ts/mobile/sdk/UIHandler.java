// Stands in for the closed SDK's UIHandler: everything the SDK asks of the app's UI while it runs a policy.
package com.ts.mobile.sdk;

import android.content.Intent;

import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Each clientContext is the map the app passed when it started the policy; it may be null.
 */
public interface UIHandler {

    // Control flow

    void controlFlowStarting(Map<String, Object> clientContext);

    void controlFlowEnded(AuthenticationError error, Map<String, Object> clientContext);

    void controlFlowCancelled(Map<String, Object> clientContext);

    void controlFlowActionStarting(PolicyAction actionContext, Map<String, Object> clientContext);

    void controlFlowActionEnded(AuthenticationError error, PolicyAction actionContext, Map<String, Object> clientContext);

    void startActivityIndicator(PolicyAction actionContext, Map<String, Object> clientContext);

    void endActivityIndicator(PolicyAction actionContext, Map<String, Object> clientContext);

    void startActivity(Intent intent, StartActivityReason reason, PolicyAction actionContext,
                       Map<String, Object> clientContext);

    // Authenticator selection and errors

    PromiseFuture<AuthenticatorSelectionResult, Void> selectAuthenticator(List<AuthenticationOption> options,
                                                                          PolicyAction actionContext,
                                                                          Map<String, Object> clientContext);

    boolean shouldIncludeDisabledAuthenticatorsInMenu(PolicyAction actionContext, Map<String, Object> clientContext);

    /**
     * @param fallbackAuth the authenticator to fall back to, or null
     */
    PromiseFuture<AuthenticatorFallbackAction, Void> selectAuthenticatorFallbackAction(
            List<AuthenticatorFallbackAction> validOptions, AuthenticatorDescription fallbackAuth,
            UIAuthenticatorSession<InputResponseType> session, PolicyAction actionContext,
            Map<String, Object> clientContext);

    PromiseFuture<ControlRequest, Void> controlOptionForCancellationRequestInSession(
            List<ControlRequestType> validOptions, UIAuthenticatorSession<InputResponseType> session);

    PromiseFuture<Boolean, Void> localAuthenticatorInvalidated(AuthenticatorDescription description,
                                                               Map<String, Object> clientContext);

    PromiseFuture<UnregistrationInput, Void> handleAuthenticatorUnregistration(
            AuthenticatorDescription authenticatorDescription, boolean isPlaceholder, PolicyAction actionContext,
            Map<String, Object> clientContext);

    // Authenticator sessions

    UIAuthenticatorSession<PasswordInput> createPasswordAuthSession(String title, String username);

    UIAuthenticatorSession<PinInput> createPinAuthSession(String title, String username, int pinLength);

    UIAuthenticatorSession<PatternInput> createPatternAuthSession(String title, String username, int gridWidth,
                                                                  int gridHeight);

    UIAuthenticatorSession<Fido2InputResponse> createFido2AuthSession(String title, String username);

    UIAuthenticatorSession<FingerprintInput> createFingerprintAuthSession(String title, String username);

    FingerprintPromptController createFingerprintPromptController(UIAuthenticatorSession<FingerprintInput> session);

    UIAuthenticatorSession<DeviceBiometricsInput> createDeviceBiometricsAuthSession(String title, String username);

    UIAuthenticatorSession<NativeFaceInput> createNativeFaceAuthSession(String title, String username);

    UIAuthenticatorSession<PlaceholderInputResponse> createPlaceholderAuthSession(
            String placeholderName, String placeholderType, String title, String username,
            String authenticatorConfiguredData, String serverPayload);

    UIMultiInputAuthenticationSession<SecurityQuestionInputResponse, SecurityQuestionStepDescription>
    createSecurityQuestionAuthSession(String title, String username);

    UIMultiInputAuthenticationSession<CameraInputResponse, CameraAcquisitionStepDescription> createFaceAuthSession(
            String title, String username);

    UIMultiInputAuthenticationSession<AudioInputResponse, AudioAcquisitionStepDescription> createVoiceAuthSession(
            String title, String username);

    /**
     * @param autoExecedTarget the target a code was already sent to, or null
     */
    UIAuthenticatorSessionOtp createOtpAuthSession(String title, String username, List<OtpTarget> possibleTargets,
                                                   OtpTarget autoExecedTarget);

    UIAuthenticatorSessionTotp createTotpAuthSession(String title, String username);

    UIAuthenticatorSessionMobileApprove createMobileApproveAuthSession(String title, String username,
                                                                       String instructions);

    UITicketWaitSession createTicketWaitSession(PolicyAction actionContext, Map<String, Object> clientContext);

    // Other sessions

    UIPromotionSession createRegistrationPromotionSession(String userId, PolicyAction actionContext);

    ScanQrSession createScanQrSession(PolicyAction actionContext, Map<String, Object> clientContext);

    UIDeviceManagementSession createDeviceManagementSession(String userId);

    UIApprovalsSession createApprovalsSession(String userId);

    UIAuthenticationConfigurationSession createAuthenticationConfigurationSession(String userId);

    /**
     * @param generatorName the TOTP generator, or null for the default one
     */
    UITotpGenerationSession createTotpGenerationSession(String userId, String generatorName);

    UIFormSession createFormSession(String formId, JSONObject payload);

    // Messages and data

    PromiseFuture<ConfirmationInput, Void> getConfirmationInput(String title, String text, String continueText,
                                                                String cancelText, PolicyAction actionContext,
                                                                Map<String, Object> clientContext);

    PromiseFuture<ConfirmationInput, Void> getInformationResponse(String title, String text, String continueText,
                                                                  PolicyAction actionContext,
                                                                  Map<String, Object> clientContext);

    PromiseFuture<ConfirmationInput, Void> handlePolicyRejection(String title, String text, String buttonText,
                                                                 JSONObject rejectionData, PolicyAction actionContext,
                                                                 Map<String, Object> clientContext);

    PromiseFuture<RedirectInput, Void> handlePolicyRedirect(RedirectType redirectType, String policyId, String userId,
                                                            JSONObject additionalParameters,
                                                            Map<String, Object> clientContext);

    PromiseFuture<JsonDataProcessingResult, Void> processJsonData(JSONObject jsonData, PolicyAction actionContext,
                                                                  Map<String, Object> clientContext);
}
