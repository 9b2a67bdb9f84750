// Stands in for the SDK core's plugin interface: a plugin object that the host loads for the core.
package com.ts.mobile.tarsusplugin;

import com.ts.mobile.sdk.UIFormSession;

import org.json.JSONObject;

public interface TarsusPlugin {

    /**
     * The name that the app installs the plugin by ({@code TransmitSDKXm.installPlugin}).
     */
    String getName();

    /**
     * A session for a form that a policy shows, or null when the plugin does not take the form.
     */
    UIFormSession createFormSession(String formId, JSONObject payload);
}
