package com.ts.mobile.tarsus;

import android.content.Context;

import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.AuthenticationErrorCode;
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.tarsusplugin.TarsusPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Loads the plugins the SDK core asks for. A plugin that the app bundles is a {@link TarsusPlugin}
 * service (META-INF/services) whose name is the handle; otherwise the handle names both its signed
 * script asset ("handle.js.xma") and the JS class that the script defines. Each plugin is loaded once.
 */
public class TarsusPluginManager {

    private static final String TAG = Log.getLogTag(TarsusPluginManager.class);

    private final TarsusEngine mEngine;
    private final Map<String, TarsusPlugin> mPlugins = new HashMap<>();

    public TarsusPluginManager(Context context, TarsusEngine engine) {
        mEngine = engine;
    }

    public synchronized TarsusPlugin loadPlugin(String configHandle) throws AuthenticationError {
        TarsusPlugin plugin = mPlugins.get(configHandle);
        if (plugin != null) {
            return plugin;
        }
        for (TarsusPlugin bundled : ServiceLoader.load(TarsusPlugin.class)) {
            if (configHandle.equals(bundled.getName())) {
                mPlugins.put(configHandle, bundled);
                return bundled;
            }
        }
        try {
            mEngine.readAndEvaluateJSScript(configHandle);
            plugin = mEngine.instantiateNativeObjectFromJSClassName(configHandle, TarsusPlugin.class, null);
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to load plugin: " + configHandle, e);
            throw new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "failed to load plugin " + configHandle + ": " + e.getMessage());
        }
        mPlugins.put(configHandle, plugin);
        return plugin;
    }
}
