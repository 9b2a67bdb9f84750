// Stands in for the closed SDK core's authentication and registration steps: the authenticator menu, the
// chosen authenticator's session, and the server's judgement of each input.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdkhost.KeyBiometricProtectionMode;
import com.ts.mobile.sdkhost.KeyClass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A step names its authenticators (ids of the catalogue's "authenticators"); each id's "type" picks
 * the {@link Authenticator} that makes its session and judges its input.
 */
final class AuthenticatorStep {

    /**
     * What an authenticator type does. The default judges a secret: registration keeps its hash,
     * authentication compares the hash with the kept one.
     */
    abstract static class Authenticator {
        abstract UIAuthenticatorSession<? extends InputResponseType> create(UIHandler ui, String title, String userId,
                                                                            JSONObject config);

        /**
         * Called before each input is asked for.
         */
        void prompt(AuthenticatorStep step) {
        }

        /**
         * The secret of the input, or null when there is none.
         */
        String secret(InputResponseType input) {
            return null;
        }

        /**
         * Ends with {@link AuthenticatorStep#passed}, {@link AuthenticatorStep#wrong()} or
         * {@link AuthenticatorStep#refuse}.
         */
        void judge(AuthenticatorStep step, InputResponseType input) {
            // In this stub the default judge hashes the secret and compares it with the record
            // that the in-process server keeps, whereas the real SDK sends the input to its remote
            // server, which judges it.
            String secret = secret(input);
            if (secret == null || secret.isEmpty()) {
                step.refuse(invalidInput("Nothing was entered"));
            } else if (step.mode == AuthenticatorSessionMode.Registration) {
                JSONObject record = new JSONObject();
                Server.put(record, "secret", step.run.server.hash(secret));
                step.passed(record);
            } else if (step.run.server.hash(secret).equals(step.record().optString("secret"))) {
                step.passed(null);
            } else {
                step.wrong();
            }
        }
    }

    static final Map<AuthenticatorType, Authenticator> TYPES = new EnumMap<>(AuthenticatorType.class);

    static {
        TYPES.put(AuthenticatorType.Password, new Authenticator() {
            @Override
            UIAuthenticatorSession<PasswordInput> create(UIHandler ui, String title, String userId, JSONObject config) {
                return ui.createPasswordAuthSession(title, userId);
            }

            @Override
            String secret(InputResponseType input) {
                return ((PasswordInput) input).getPassword();
            }
        });
        TYPES.put(AuthenticatorType.Pincode, new Authenticator() {
            @Override
            UIAuthenticatorSession<PinInput> create(UIHandler ui, String title, String userId, JSONObject config) {
                return ui.createPinAuthSession(title, userId, config.optInt("length", 4));
            }

            @Override
            String secret(InputResponseType input) {
                return ((PinInput) input).getPin();
            }

            @Override
            void judge(AuthenticatorStep step, InputResponseType input) {
                if (secret(input).length() != step.config.optInt("length", 4)) {
                    step.refuse(invalidInput("The PIN has " + step.config.optInt("length", 4) + " digits"));
                } else {
                    super.judge(step, input);
                }
            }
        });
        TYPES.put(AuthenticatorType.Pattern, new Authenticator() {
            @Override
            UIAuthenticatorSession<PatternInput> create(UIHandler ui, String title, String userId, JSONObject config) {
                return ui.createPatternAuthSession(title, userId, config.optInt("grid_width", 3),
                        config.optInt("grid_height", 3));
            }

            @Override
            String secret(InputResponseType input) {
                return ((PatternInput) input).getPattern();
            }
        });
        TYPES.put(AuthenticatorType.Questions, new Questions());
        TYPES.put(AuthenticatorType.Otp, new OtpAuthenticator());
        TYPES.put(AuthenticatorType.Totp, new TotpAuthenticator());
        TYPES.put(AuthenticatorType.MobileApprove, new MobileApprove());
        TYPES.put(AuthenticatorType.Fingerprint, new DeviceAuthenticators.BiometricKey(true));
        TYPES.put(AuthenticatorType.DeviceBiometrics, new DeviceAuthenticators.BiometricKey(false));
        TYPES.put(AuthenticatorType.Face, new DeviceAuthenticators.Sample(true));
        TYPES.put(AuthenticatorType.Voice, new DeviceAuthenticators.Sample(false));
        TYPES.put(AuthenticatorType.Fido2, new DeviceAuthenticators.Fido2());
    }

    final PolicyRun run;
    final JSONObject step;
    final AuthenticatorSessionMode mode;
    String authenticatorId;
    JSONObject config;
    AuthenticatorDescription description;
    UIAuthenticatorSession<InputResponseType> session;
    private Authenticator mAuthenticator;

    AuthenticatorStep(PolicyRun run, JSONObject step, AuthenticatorSessionMode mode) {
        this.run = run;
        this.step = step;
        this.mode = mode;
    }

    /**
     * The authenticator as the server sees it for the user.
     */
    AuthenticatorDescription describe(String id) {
        JSONObject user = Server.user(run.server.records(), run.userId);
        JSONObject record = user.optJSONObject("authenticators").optJSONObject(id);
        AuthenticatorType type = AuthenticatorType.valueOf(run.server.authenticatorConfig(id).optString("type"));
        return new AuthenticatorDescription(id, type, TYPES.containsKey(type), record != null,
                record != null ? AuthenticatorRegistrationStatus.Registered : null,
                record != null && record.optBoolean("locked"), id.equals(user.optString("default")), null);
    }

    /**
     * Offers the step's authenticators: for authentication the registered ones (locked ones
     * marked), and the others when the app wants them shown; for registration those not yet
     * registered. A single usable one starts at once.
     */
    void select() {
        boolean withDisabled = run.ui.shouldIncludeDisabledAuthenticatorsInMenu(run.action, run.clientContext);
        List<AuthenticationOption> options = new ArrayList<>();
        List<AuthenticatorDescription> usable = new ArrayList<>();
        JSONArray ids = step.optJSONArray("authenticators");
        for (int i = 0; i < ids.length(); i++) {
            AuthenticatorDescription description = describe(ids.optString(i));
            boolean canUse = mode == AuthenticatorSessionMode.Registration
                    ? !description.getRegistered() : description.getRegistered() && !description.getLocked();
            if (canUse || withDisabled || (mode == AuthenticatorSessionMode.Authentication && description.getRegistered())) {
                options.add(new AuthenticationOption(description));
            }
            if (canUse) {
                usable.add(description);
            }
        }
        // the default authenticator leads the menu
        options.sort((a, b) -> Boolean.compare(b.getAuthenticator().getDefaultAuthenticator(),
                a.getAuthenticator().getDefaultAuthenticator()));
        if (usable.isEmpty()) {
            run.fail(new AuthenticationErrorImpl(options.isEmpty() ? AuthenticationErrorCode.NoRegisteredAuthenticator
                    : AuthenticationErrorCode.AllAuthenticatorsLocked, "No authenticator can be used"));
        } else if (options.size() == 1) {
            start(usable.get(0));
        } else {
            run.ui.selectAuthenticator(options, run.action, run.clientContext).addListener(
                    new PolicyRun.Answer<AuthenticatorSelectionResult>() {
                        @Override
                        public void onComplete(AuthenticatorSelectionResult result) {
                            if (result != null && result.getSelectedAuthenticator() != null) {
                                start(result.getSelectedAuthenticator());
                            } else {
                                run.cancel();
                            }
                        }
                    });
        }
    }

    /**
     * Opens the authenticator's session and asks for input.
     */
    @SuppressWarnings("unchecked")
    void start(AuthenticatorDescription chosen) {
        description = chosen;
        authenticatorId = chosen.getAuthenticatorId();
        config = run.server.authenticatorConfig(authenticatorId);
        mAuthenticator = TYPES.get(chosen.getType());
        session = (UIAuthenticatorSession<InputResponseType>) mAuthenticator.create(run.ui, authenticatorId, run.userId, config);
        session.startSession(chosen, mode, run.action, run.clientContext);
        input();
    }

    /**
     * The user's record of this authenticator.
     */
    JSONObject record() {
        JSONObject record = run.server.registered(run.userId, authenticatorId);
        return record != null ? record : new JSONObject();
    }

    void input() {
        mAuthenticator.prompt(this);
        session.promiseInput().addListener(new PolicyRun.Answer<InputOrControlResponse<InputResponseType>>() {
            @Override
            public void onComplete(InputOrControlResponse<InputResponseType> response) {
                if (response == null || response.getEscapeOption() != null) {
                    session.endSession();
                    run.cancel();
                } else if (response.getControlRequest() != null) {
                    control(response.getControlRequest().getRequestType());
                } else {
                    mAuthenticator.judge(AuthenticatorStep.this, response.getResponse());
                }
            }
        });
    }

    /**
     * The input passed: a registration keeps the record, an authentication clears the failures.
     */
    void passed(JSONObject record) {
        if (mode == AuthenticatorSessionMode.Registration) {
            run.server.register(run.userId, authenticatorId, record);
        } else {
            run.server.resetFailures(run.userId, authenticatorId);
        }
        session.endSession();
        run.next();
    }

    /**
     * A wrong secret: counted, and the user is told the retries left; at the last one the
     * authenticator is locked.
     */
    void wrong() {
        int left = run.server.fail(run.userId, authenticatorId);
        AuthenticationErrorImpl error = new AuthenticationErrorImpl(left > 0 ? AuthenticationErrorCode.InvalidInput
                : AuthenticationErrorCode.AuthenticatorLocked, left > 0 ? "Wrong input, " + left + " retries left"
                : "Wrong input, the authenticator is locked");
        JSONObject data = new JSONObject();
        Server.put(data, "retries_left", left);
        // the one-time code screens read it under this name
        Server.put(data, "wrong_inputs_left", left);
        Server.put(data, "locked", left == 0);
        error.addErrorData("additional_data", data);
        if (left > 0) {
            refuse(error);
        } else {
            recover(error, Arrays.asList(AuthenticationErrorRecovery.SelectAuthenticator, AuthenticationErrorRecovery.Fail),
                    AuthenticationErrorRecovery.SelectAuthenticator);
        }
    }

    /**
     * An input that can't be taken: the user may retry, select another authenticator or fail.
     */
    void refuse(AuthenticationError error) {
        recover(error, Arrays.asList(AuthenticationErrorRecovery.RetryAuthenticator,
                AuthenticationErrorRecovery.SelectAuthenticator, AuthenticationErrorRecovery.Fail),
                AuthenticationErrorRecovery.RetryAuthenticator);
    }

    private void recover(AuthenticationError error, List<AuthenticationErrorRecovery> recoveries,
                         AuthenticationErrorRecovery defaultRecovery) {
        @SuppressWarnings("unchecked")
        PromiseFuture<Object, Void> recovery = (PromiseFuture<Object, Void>) session.promiseRecoveryForError(error,
                recoveries, defaultRecovery);
        recovery.addListener(
                new PolicyRun.Answer<Object>() {
                    @Override
                    public void onComplete(Object recovery) {
                        if (recovery == AuthenticationErrorRecovery.RetryAuthenticator) {
                            input();
                        } else if (recovery == AuthenticationErrorRecovery.SelectAuthenticator
                                || recovery == AuthenticationErrorRecovery.ChangeAuthenticator) {
                            session.endSession();
                            select();
                        } else {
                            session.endSession();
                            run.fail(error);
                        }
                    }
                });
    }

    /**
     * A control request instead of input; a cancellation asks the user how to go on, through the
     * fallback choice when the step names a fallback authenticator.
     */
    void control(ControlRequestType type) {
        if (type == ControlRequestType.CancelAuthenticator && step.has("fallback")) {
            AuthenticatorDescription fallback = describe(step.optString("fallback"));
            run.ui.selectAuthenticatorFallbackAction(Arrays.asList(AuthenticatorFallbackAction.Retry,
                    AuthenticatorFallbackAction.Fallback, AuthenticatorFallbackAction.AuthMenu,
                    AuthenticatorFallbackAction.Cancel), fallback, session, run.action, run.clientContext)
                    .addListener(new PolicyRun.Answer<AuthenticatorFallbackAction>() {
                        @Override
                        public void onComplete(AuthenticatorFallbackAction action) {
                            if (action == AuthenticatorFallbackAction.Fallback) {
                                session.endSession();
                                start(fallback);
                            } else {
                                control(action == AuthenticatorFallbackAction.Retry ? ControlRequestType.RetryAuthenticator
                                        : action == AuthenticatorFallbackAction.AuthMenu ? ControlRequestType.SelectMethod
                                        : ControlRequestType.AbortAuthentication);
                            }
                        }
                    });
        } else if (type == ControlRequestType.CancelAuthenticator) {
            run.ui.controlOptionForCancellationRequestInSession(Arrays.asList(ControlRequestType.RetryAuthenticator,
                    ControlRequestType.SelectMethod, ControlRequestType.AbortAuthentication), session)
                    .addListener(new PolicyRun.Answer<ControlRequest>() {
                        @Override
                        public void onComplete(ControlRequest request) {
                            control(request != null ? request.getRequestType() : ControlRequestType.AbortAuthentication);
                        }
                    });
        } else if (type == ControlRequestType.RetryAuthenticator) {
            input();
        } else if (type == ControlRequestType.SelectMethod || type == ControlRequestType.ChangeMethod) {
            session.endSession();
            select();
        } else {
            session.endSession();
            run.cancel();
        }
    }

    static AuthenticationError invalidInput(String message) {
        return new AuthenticationErrorImpl(AuthenticationErrorCode.InvalidInput, message);
    }

    // Other steps about authenticators

    /**
     * Offers the step's authenticators that the user hasn't registered; the chosen one is
     * registered, a skip goes on, an abort cancels.
     */
    static void promotion(PolicyRun run, JSONObject step) {
        UIPromotionSession promotion = run.ui.createRegistrationPromotionSession(run.userId, run.action);
        promotion.startSession(run.clientContext, run.action);
        promotion.promptIntroduction(run.text(step, "title"), run.text(step, "text"), run.text(step, "continue"),
                run.text(step, "cancel")).addListener(new PolicyRun.Answer<PromotionInput>() {
            @Override
            public void onComplete(PromotionInput input) {
                if (input.getControlRequest() != PromotionControlRequest.Continue) {
                    promoted(run, step, promotion, input);
                    return;
                }
                AuthenticatorStep registration = new AuthenticatorStep(run, step, AuthenticatorSessionMode.Registration);
                List<AuthenticatorDescription> options = new ArrayList<>();
                JSONArray ids = step.optJSONArray("authenticators");
                for (int i = 0; i < ids.length(); i++) {
                    AuthenticatorDescription description = registration.describe(ids.optString(i));
                    if (!description.getRegistered()) {
                        options.add(description);
                    }
                }
                promotion.setPromotedAuthenticators(options).addListener(new PolicyRun.Answer<PromotionInput>() {
                    @Override
                    public void onComplete(PromotionInput chosen) {
                        promoted(run, step, promotion, chosen);
                    }
                });
            }
        });
    }

    private static void promoted(PolicyRun run, JSONObject step, UIPromotionSession promotion, PromotionInput input) {
        promotion.endSession();
        if (input.getSelectedAuthenticator() != null) {
            new AuthenticatorStep(run, step, AuthenticatorSessionMode.Registration).start(input.getSelectedAuthenticator());
        } else if (input.getControlRequest() == PromotionControlRequest.Skip) {
            run.next();
        } else {
            run.cancel();
        }
    }

    /**
     * The server drops the step's authenticator from the user's registrations once the app agrees.
     */
    static void unregistration(PolicyRun run, JSONObject step) {
        String id = step.optString("authenticator");
        AuthenticatorDescription description = new AuthenticatorStep(run, step, AuthenticatorSessionMode.Registration).describe(id);
        run.ui.handleAuthenticatorUnregistration(description, false, run.action, run.clientContext)
                .addListener(new PolicyRun.Answer<UnregistrationInput>() {
                    @Override
                    public void onComplete(UnregistrationInput input) {
                        if (input != null && input.getUserChoice() == 0) {
                            run.server.unregister(run.userId, id);
                            run.next();
                        } else {
                            run.cancel();
                        }
                    }
                });
    }

    /**
     * A local authenticator whose device key is gone: the user is told, and it is unregistered.
     */
    static void invalidated(PolicyRun run, JSONObject step) {
        String id = step.optString("authenticator");
        if (run.server.registered(run.userId, id) == null || run.sdk.host().getKeyPair(
                DeviceAuthenticators.BiometricKey.tag(run.userId, id), KeyClass.StdSigningKey,
                KeyBiometricProtectionMode.Biometric) != null) {
            run.next();
            return;
        }
        AuthenticatorDescription description = new AuthenticatorStep(run, step, AuthenticatorSessionMode.Registration).describe(id);
        run.ui.localAuthenticatorInvalidated(description, run.clientContext).addListener(new PolicyRun.Answer<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                run.server.unregister(run.userId, id);
                run.next();
            }
        });
    }

    /**
     * Security questions: registration answers at least the catalogue's min_answers of its
     * questions; authentication asks the registered ones, one question a screen, and compares the
     * answers by their hashes once all are given.
     */
    private static final class Questions extends Authenticator {
        /**
         * The answers given so far in an authentication, per step.
         */
        private final Map<AuthenticatorStep, JSONObject> mGiven = new WeakHashMap<>();

        private JSONObject given(AuthenticatorStep step) {
            return mGiven.computeIfAbsent(step, s -> new JSONObject());
        }

        @Override
        UIAuthenticatorSession<SecurityQuestionInputResponse> create(UIHandler ui, String title, String userId,
                                                                     JSONObject config) {
            return ui.createSecurityQuestionAuthSession(title, userId);
        }

        @Override
        void prompt(AuthenticatorStep step) {
            JSONObject texts = step.config.optJSONObject("questions");
            JSONObject answers = step.record().optJSONObject("answers");
            List<SecurityQuestion> questions = new ArrayList<>();
            for (Iterator<String> ids = texts.keys(); ids.hasNext(); ) {
                String id = ids.next();
                boolean answered = answers != null && answers.has(id);
                if (step.mode == AuthenticatorSessionMode.Registration || answered) {
                    questions.add(new SecurityQuestion(id, texts.optString(id), answered));
                }
            }
            int needed = step.config.optInt("min_answers", 1);
            int number = 1;
            int steps = 1;
            if (step.mode == AuthenticatorSessionMode.Authentication) {
                number = given(step).length() + 1;
                steps = questions.size();
                questions = questions.subList(number - 1, number);
                needed = 1;
            }
            ((UIMultiInputAuthenticationSession<?, ?>) step.session).setInputStep(number, steps, new SecurityQuestionStepDescription(
                    questions, needed, step.config.optInt("min_length", 1), step.config.optInt("max_length", 64)));
        }

        @Override
        void judge(AuthenticatorStep step, InputResponseType input) {
            List<SecurityQuestionAndAnswer> given = ((SecurityQuestionInputResponse) input).getAnswers();
            JSONObject answers = step.mode == AuthenticatorSessionMode.Authentication ? given(step) : new JSONObject();
            for (SecurityQuestionAndAnswer answer : given) {
                String text = answer.getAnswer() != null ? answer.getAnswer().getAnswerText().trim().toLowerCase(Locale.ROOT) : "";
                if (text.length() < step.config.optInt("min_length", 1)) {
                    step.refuse(invalidInput("Each question needs an answer"));
                    return;
                }
                Server.put(answers, answer.getQuestion().getSecurityQuestionId(), step.run.server.hash(text));
            }
            if (step.mode == AuthenticatorSessionMode.Registration) {
                if (answers.length() < step.config.optInt("min_answers", 1)) {
                    step.refuse(invalidInput("Answer at least " + step.config.optInt("min_answers", 1) + " questions"));
                    return;
                }
                JSONObject record = new JSONObject();
                Server.put(record, "answers", answers);
                step.passed(record);
                return;
            }
            JSONObject kept = step.record().optJSONObject("answers");
            if (kept != null && answers.length() < kept.length()) {
                step.input();
                return;
            }
            mGiven.remove(step);
            boolean right = kept != null && kept.length() == answers.length();
            for (Iterator<String> ids = answers.keys(); right && ids.hasNext(); ) {
                String id = ids.next();
                right = answers.optString(id).equals(kept.optString(id));
            }
            if (right) {
                step.passed(null);
            } else {
                step.wrong();
            }
        }
    }
}
