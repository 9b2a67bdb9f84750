// Stands in for the closed SDK core's device management: the user's devices are records of the in-process server,
// this device's made when it is bound, from what the host and the platform tell of it.
package com.ts.mobile.sdk;

import android.os.Build;

import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdkhost.HostInformationKey;
import com.ts.mobile.sdkhost.TarsusHost;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The devices are kept under users.&lt;id&gt;.devices of the server's records, by device id: name,
 * model, os_type, os_version, last_access (ms) and push_token; the catalogue's "records" give the
 * user's devices the server knew before. This device's id is kept in the device's own record of the
 * user ("device").
 */
final class DeviceManagement implements DeviceManagementSessionServices {
    private final TransmitSDK mSdk;
    private final String mUserId;
    private final PromiseFuture<Boolean, AuthenticationError> mResult = new PromiseFuture<>();
    private final Map<ManagedDevice, String> mIds = new HashMap<>();
    private UIDeviceManagementSession mSession;
    private boolean mFinished;

    private DeviceManagement(TransmitSDK sdk, String userId) {
        mSdk = sdk;
        mUserId = userId;
    }

    /**
     * Lists the user's devices; the future completes when the session is finished.
     */
    static ObservableFuture<Boolean, AuthenticationError> start(TransmitSDK sdk, String userId,
                                                               Map<String, Object> clientContext) {
        DeviceManagement management = new DeviceManagement(sdk, userId);
        sdk.post(() -> {
            management.mSession = sdk.uiHandler().createDeviceManagementSession(userId);
            management.mSession.startSession(management, new PolicyAction(sdk.uiContext(), Collections.emptyList(),
                    "device_management"), clientContext);
            management.mSession.setSessionDevicesList(management.list());
        });
        return management.mResult;
    }

    /**
     * This device was bound to the user: the server keeps its record, with the push token if the
     * app has set one.
     */
    static void bound(TransmitSDK sdk, String userId, String pushToken) {
        TarsusHost host = sdk.host();
        JSONObject users = host.readStorageKey(TransmitSDK.RECORD_USERS);
        JSONObject user = users.optJSONObject(userId);
        if (!user.has("device")) {
            Server.put(user, "device", host.generateRandomHexString(16));
            host.writeStorageKey(TransmitSDK.RECORD_USERS, users);
        }
        JSONObject records = sdk.server().records();
        JSONObject devices = devices(sdk.server(), records, userId);
        JSONObject device = devices.optJSONObject(user.optString("device"));
        if (device == null) {
            device = new JSONObject();
            Server.put(device, "name", Build.MODEL);
            Server.put(devices, user.optString("device"), device);
        }
        Server.put(device, "model", Build.MANUFACTURER + " " + Build.MODEL);
        Server.put(device, "os_type", host.queryHostInfo(HostInformationKey.Platform));
        Server.put(device, "os_version", Build.VERSION.RELEASE);
        Server.put(device, "last_access", host.getCurrentTime().getTimeInMillis());
        if (pushToken != null) {
            Server.put(device, "push_token", pushToken);
        }
        sdk.server().save(records);
    }

    /**
     * The app's new push token goes to this device's record of each bound user.
     */
    static void pushToken(TransmitSDK sdk, String token) {
        JSONObject users = sdk.host().readStorageKey(TransmitSDK.RECORD_USERS);
        JSONObject records = sdk.server().records();
        for (Iterator<String> ids = users != null ? users.keys() : Collections.emptyIterator(); ids.hasNext(); ) {
            String userId = ids.next();
            JSONObject device = devices(sdk.server(), records, userId).optJSONObject(users.optJSONObject(userId).optString("device"));
            if (device != null) {
                Server.put(device, "push_token", token);
            }
        }
        sdk.server().save(records);
    }

    // The session's services

    @Override
    public UIContext getUiContext() {
        return mSdk.uiContext();
    }

    @Override
    public void finishSession() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mSession.endSession();
        mResult.complete(true);
    }

    @Override
    public void requestRefreshDevices() {
        mSdk.post(() -> {
            if (!mFinished) {
                mSession.setSessionDevicesList(list());
            }
        });
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> renameDevice(ManagedDevice device, String newName,
                                                                    Map<String, Object> clientContext) {
        String name = newName != null ? newName.trim() : "";
        if (name.isEmpty()) {
            return refused(AuthenticationErrorCode.InvalidInput, "A device needs a name");
        }
        return change(device, record -> Server.put(record, "name", name));
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> removeDevice(ManagedDevice device, Map<String, Object> clientContext) {
        return change(device, null);
    }

    /**
     * This device is removed from the user's devices and unbound; the session ends.
     */
    @Override
    public PromiseFuture<Boolean, AuthenticationError> removeCurrentDeviceAndFinishSession(Map<String, Object> clientContext) {
        JSONObject records = mSdk.server().records();
        devices(mSdk.server(), records, mUserId).remove(thisDevice(mSdk, mUserId));
        mSdk.server().save(records);
        mSdk.clearDataForUser(mUserId);
        PromiseFuture<Boolean, AuthenticationError> result = new PromiseFuture<>();
        result.complete(true);
        finishSession();
        return result;
    }

    // Records

    private interface Change {
        void apply(JSONObject record);
    }

    /**
     * Changes the device's record, or removes it when there is no change; the session then gets
     * the fresh list.
     */
    private PromiseFuture<Boolean, AuthenticationError> change(ManagedDevice device, Change change) {
        JSONObject records = mSdk.server().records();
        JSONObject devices = devices(mSdk.server(), records, mUserId);
        String id = mIds.get(device);
        if (id == null || !devices.has(id)) {
            return refused(AuthenticationErrorCode.DeviceNotFound, "The device is no longer known");
        }
        if (change != null) {
            change.apply(devices.optJSONObject(id));
        } else {
            devices.remove(id);
        }
        mSdk.server().save(records);
        PromiseFuture<Boolean, AuthenticationError> result = new PromiseFuture<>();
        result.complete(true);
        requestRefreshDevices();
        return result;
    }

    private List<ManagedDevice> list() {
        List<ManagedDevice> list = new ArrayList<>();
        mIds.clear();
        JSONObject devices = devices(mSdk.server(), mSdk.server().records(), mUserId);
        String current = thisDevice(mSdk, mUserId);
        for (Iterator<String> ids = devices.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject device = devices.optJSONObject(id);
            Calendar lastAccess = mSdk.host().getCurrentTime();
            lastAccess.setTimeInMillis(device.optLong("last_access"));
            ManagedDevice managed = new ManagedDevice(new DeviceInfo(device.optString("name"), device.optString("model"),
                    device.optString("os_type"), device.optString("os_version"), lastAccess, null, id.equals(current)),
                    Collections.singletonList(DeviceManagementAction.Rename));
            mIds.put(managed, id);
            list.add(managed);
        }
        return list;
    }

    /**
     * The id of this device among the user's devices, or "" when it isn't bound to the user.
     */
    static String thisDevice(TransmitSDK sdk, String userId) {
        JSONObject users = sdk.host().readStorageKey(TransmitSDK.RECORD_USERS);
        JSONObject user = users != null ? users.optJSONObject(userId) : null;
        return user != null ? user.optString("device") : "";
    }

    private static JSONObject devices(Server server, JSONObject records, String userId) {
        return Server.child(Server.user(records, userId), "devices");
    }

    private static PromiseFuture<Boolean, AuthenticationError> refused(AuthenticationErrorCode code, String message) {
        PromiseFuture<Boolean, AuthenticationError> result = new PromiseFuture<>();
        result.reject(new AuthenticationErrorImpl(code, message));
        return result;
    }
}
