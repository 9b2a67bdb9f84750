// Stands in for the closed SDK core's form step: a form that the server sends, shown by an installed plugin or
// else by the app's UI handler, and the server's answer to each input.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.tarsusplugin.TarsusPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A step of type "form" sends its "form" payload under its "form_id". The core loads each installed
 * plugin through the host and asks it for the form's session, then the UI handler. Each input goes
 * to the server, whose {@link Rule} (named by the step's "rule") answers: {@link #error} and
 * {@link #proceed} keep the form open for the next input, {@link #done()} ends the step. A
 * cancelled form cancels the run.
 */
final class FormStep {

    /**
     * What the server does with an input of the form.
     */
    interface Rule {
        void answer(FormStep form, JSONObject input);
    }

    static final Map<String, Rule> RULES = new HashMap<>();

    static {
        RULES.put("profile", FormStep::profile);
        RULES.put("account", FormStep::account);
    }

    private final PolicyRun mRun;
    private final JSONObject mStep;
    private final String mFormId;
    private final Rule mRule;
    private UIFormSession mSession;

    private FormStep(PolicyRun run, JSONObject step) {
        mRun = run;
        mStep = step;
        mFormId = step.optString("form_id");
        mRule = RULES.get(step.optString("rule"));
    }

    static void run(PolicyRun run, JSONObject step) {
        FormStep form = new FormStep(run, step);
        if (form.mRule == null) {
            run.fail(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "No form rule " + step.optString("rule")));
            return;
        }
        form.askPlugins(run.sdk.pluginNames().iterator(), form.payload());
    }

    /**
     * The installed plugins are asked in turn; when none takes the payload, the UI handler is.
     */
    private void askPlugins(Iterator<String> names, JSONObject payload) {
        if (names.hasNext()) {
            mRun.sdk.host().loadPlugin(names.next()).addListener(new ObservableFuture.Listener<TarsusPlugin, AuthenticationError>() {
                @Override
                public void onComplete(TarsusPlugin plugin) {
                    UIFormSession session = plugin.createFormSession(mFormId, payload);
                    if (session != null) {
                        show(session);
                    } else {
                        askPlugins(names, payload);
                    }
                }

                @Override
                public void onReject(AuthenticationError error) {
                    mRun.fail(error);
                }
            });
            return;
        }
        UIFormSession session;
        try {
            session = mRun.ui.createFormSession(mFormId, payload);
        } catch (RuntimeException e) {
            // the handler says that it can't show the form
            mRun.fail(new AuthenticationErrorImpl(AuthenticationErrorCode.AppImplementation, e.getMessage()));
            return;
        }
        if (session == null) {
            mRun.fail(new AuthenticationErrorImpl(AuthenticationErrorCode.AppImplementation, "No session for form " + mFormId));
            return;
        }
        show(session);
    }

    private void show(UIFormSession session) {
        mSession = session;
        session.startSession(mRun.clientContext, mRun.action);
        ask();
    }

    private void ask() {
        mSession.promiseFormInput().addListener(new PolicyRun.Answer<FormInput>() {
            @Override
            public void onComplete(FormInput input) {
                if (input == null || input.getFormInput() == null) {
                    mSession.endSession();
                    mRun.cancel();
                } else {
                    mRule.answer(FormStep.this, input.getFormInput());
                }
            }
        });
    }

    /**
     * The input was refused: the form shows why and waits for the next input.
     */
    void error(JSONObject payload) {
        mSession.onError(payload);
        ask();
    }

    /**
     * The input was taken: the form shows the server's next payload and waits for the next input.
     */
    void proceed(JSONObject payload) {
        mSession.onContinue(payload);
        ask();
    }

    /**
     * The input was taken and the step ends.
     */
    void done() {
        mSession.endSession();
        mRun.next();
    }

    /**
     * The step's form, its fields showing the values kept in the user's record of the form id.
     */
    private JSONObject payload() {
        JSONObject form = copy(mStep.optJSONObject("form"));
        JSONObject kept = record(mFormId);
        for (JSONObject field : fields(form, new ArrayList<>())) {
            Object value = kept.opt(field.optString("id"));
            boolean list = field.optString("type").endsWith("list");
            if (value != null) {
                Server.put(field, "value", list && !(value instanceof JSONArray) ? new JSONArray().put(value) : value);
            }
        }
        return form;
    }

    /**
     * The user's record under the key in the server's records, or an empty one.
     */
    private JSONObject record(String key) {
        JSONObject record = mRun.userId != null ? Server.user(mRun.server.records(), mRun.userId).optJSONObject(key) : null;
        return record != null ? record : new JSONObject();
    }

    // Rules

    /**
     * The server checks the values against its form: a mandatory field must have a value, a phone
     * number must match the step's "phone_number" pattern; the first fault goes back to its field
     * (with the step's "mandatory" or "not_phone" text). Good values are kept in the user's records
     * under the form id.
     */
    private static void profile(FormStep form, JSONObject values) {
        PolicyRun run = form.mRun;
        for (JSONObject field : fields(form.mStep.optJSONObject("form"), new ArrayList<>())) {
            String id = field.optString("id");
            Object value = values.opt(id);
            JSONObject phone = "phone".equals(field.optString("type")) ? values.optJSONObject(id) : null;
            String fault = null;
            if (field.optBoolean("mandatory") && (value == null || value.toString().trim().isEmpty()
                    || (value instanceof JSONArray && ((JSONArray) value).length() == 0))) {
                fault = String.format(run.text(form.mStep, "mandatory"), field.optString("name"));
            } else if (phone != null && !Pattern.matches(form.mStep.optString("phone_number"), phone.optString("number"))) {
                fault = String.format(run.text(form.mStep, "not_phone"), phone.optString("number"));
            }
            if (fault != null) {
                JSONObject error = new JSONObject();
                Server.put(error, "id", id);
                Server.put(error, "name", fault);
                form.error(error);
                return;
            }
        }
        values.remove("type");
        JSONObject records = run.server.records();
        Server.put(Server.user(records, run.userId), form.mFormId, values);
        run.server.save(records);
        form.done();
    }

    /**
     * A menu list: choosing an item of the step's menu lists the entries of the user's record that
     * the item names ("record"), or, when there are none, sends the menu back as an error titled
     * with the step's "empty" text. A footer button ends the step; any other choice shows the menu
     * again.
     */
    private static void account(FormStep form, JSONObject input) {
        String option = input.optString("selected_option");
        JSONObject menu = form.mStep.optJSONObject("form");
        JSONObject item = find(menu.optJSONObject("menu").optJSONArray("items"), option);
        if (item == null) {
            if (find(menu.optJSONArray("footer_buttons"), option) != null) {
                form.done();
            } else {
                form.proceed(menu);
            }
            return;
        }
        JSONObject kept = form.record(item.optString("record"));
        if (kept.length() == 0) {
            JSONObject error = copy(menu);
            Server.put(error, "title", String.format(form.mRun.text(form.mStep, "empty"), item.optString("title")));
            form.error(error);
            return;
        }
        JSONArray rows = new JSONArray();
        for (Iterator<String> keys = kept.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject row = new JSONObject();
            Server.put(row, "id", key);
            Server.put(row, "title", key);
            Server.put(row, "value", kept.opt(key) instanceof String ? kept.opt(key) : "");
            rows.put(row);
        }
        JSONObject list = new JSONObject();
        Server.put(list, "id", option);
        Server.put(list, "items", rows);
        JSONObject next = copy(menu);
        Server.put(next, "title", item.optString("title"));
        Server.put(next, "menu", list);
        form.proceed(next);
    }

    /**
     * The fields of a form or group, those of its groups included.
     */
    private static List<JSONObject> fields(JSONObject item, List<JSONObject> into) {
        JSONArray actions = item.optJSONArray("actions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action.has("actions")) {
                fields(action, into);
            } else {
                into.add(action);
            }
        }
        return into;
    }

    private static JSONObject find(JSONArray items, String id) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (id.equals(items.optJSONObject(i).optString("id"))) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Can't copy " + json, e);
        }
    }
}
