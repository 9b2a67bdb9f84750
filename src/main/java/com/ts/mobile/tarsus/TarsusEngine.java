package com.ts.mobile.tarsus;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alexii.j2v8debugger.ScriptSourceProvider;
import com.alexii.j2v8debugger.StethoHelper;
import com.alexii.j2v8debugger.V8Helper;
import com.alexii.j2v8debugger.utils.PseudoExecutorService;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.inspector.console.CLog;
import com.facebook.stetho.inspector.console.ConsolePeerManager;
import com.facebook.stetho.inspector.protocol.module.Console;
import com.ts.common.api.TSLog;
import com.ts.common.internal.core.logger.Log;
import com.ts.common.internal.core.utils.XmaFile;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.TransmitSDKXm;
import com.ts.mobile.sdk.util.defaults.DefaultTransportProvider;
import com.ts.mobile.sdk.util.defaults.DefaultUIHandler;
import com.ts.mobile.sdkhost.TarsusEmbedding;
import com.ts.mobile.tarsusmarshal.MarshallingUtils;
import com.ts.sdkhost.impl.TarsusHostImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashSet;

/**
 * Main class for Tarsus engine which uses J2V8 for JS runtime.
 */
public class TarsusEngine {
    public static final String TAG = Log.getLogTag(TarsusEngine.class);

    private V8 runtime;
    private J2V8DebuggerWrapper v8Debugger;
    private Context context;

    /**
     * Creates instance of TarsusEngine
     *
     * @param context Application context
     */
    public TarsusEngine(Context context) {
        this.context = context;
    }

    /**
     * Getter for the J2V8 runtime.
     *
     * @return J2V8 runtime instance.
     */
    public V8 getRuntime() {
        return runtime;
    }

    /**
     * Special V8 runtime for tarsus. Adds some exception handling mechanism, which provides
     * root cause for exception to JS.
     *
     * @return V8 runtime to be used with tarsus engine
     */
    private V8 buildExceptionHandlingV8() {
        // Overrides both Java-callback entry points so a Throwable thrown by any Java method
        // called from JS reaches JS as a RuntimeException. Its message holds the original message,
        // then the full stack trace.
        return new V8("window") {
            @Override
            protected Object callObjectJavaMethod(final long pMethodHandle, final V8Object pReceiver, final V8Array pParameters) throws Throwable {
                try {
                    return super.callObjectJavaMethod(pMethodHandle, pReceiver, pParameters);
                } catch (Throwable t) {
                    Log.e(TAG, "exception caught", t);
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    pw.println(t.getMessage());
                    t.printStackTrace(pw);
                    pw.flush();
                    // Only the text of the original exception survives into JS. The Throwable
                    // itself is not chained as a cause.
                    throw new RuntimeException(sw.getBuffer().toString());
                }
            }

            @Override
            protected void callVoidJavaMethod(final long pMethodHandle, final V8Object pReceiver, final V8Array pParameters) throws Throwable {
                try {
                    super.callVoidJavaMethod(pMethodHandle, pReceiver, pParameters);
                } catch (Throwable t) {
                    Log.e(TAG, "exception caught", t);
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    pw.println(t.getMessage());
                    t.printStackTrace(pw);
                    pw.flush();
                    throw new RuntimeException(sw.getBuffer().toString());
                }
            }
        };
    }

    /**
     * Initializes J2V8 runtime and loads JS scripts to the environment.
     */
    public void init() {
        Log.d(TAG,"Initializing engine.");
        // The scripts' signatures are checked against this certificate when the host initializes.
        XmaFile.loadValidationCert(context);

        // Create J2V8 runtime
        this.runtime = V8.createV8Runtime("window");

        // Load and evaluate all required JS scripts in the JS runtime.
        readAndEvaluateJSScript("tarsus.min");
        readAndEvaluateJSScript("polyfill");
        readAndEvaluateJSScript("TS_android_polyfill");

        Log.i(TAG, "Tarsus engine up.");
    }

    /**
     * Instantiates the {@link TransmitSDKXm} API interface object and sets a
     * {@link TarsusHostImpl} object as its Tarsus host.
     *
     * @return    {@link TransmitSDKXm} API interface
     */
    public TransmitSDKXm createSdkInstance() {
        android.util.Log.d(TAG, "Obtaining XMAPI object.");
        // Requires init() to have run, since the loaded scripts define
        // com.ts.mobile.sdk.createSdk.
        V8Object com = runtime.getObject("com");
        V8Object ts = com.getObject("ts");
        V8Object mobile = ts.getObject("mobile");
        V8Object sdk = mobile.getObject("sdk");
        V8Function createSdk = (V8Function) sdk.getObject("createSdk");

        // Called with a null receiver and no arguments.
        V8Object sdkObject = (V8Object) createSdk.call(null, null);
        createSdk.close();
        sdk.close();
        mobile.close();
        ts.close();
        com.close();

        android.util.Log.d(TAG, "Obtaining TarsusEmbedding interface and settings host.");

        // Both interfaces wrap the same JS object, so the host set here is already in place when
        // the SDK interface is configured below.
        TarsusEmbedding tarsusEmbedding = (TarsusEmbedding) MarshallingUtils.marshalJsValueToInterface(sdkObject, TarsusEmbedding.class,"TarsusEmbedding", true);
        tarsusEmbedding.setTarsusHost(new TarsusHostImpl(context, this));
        Log.d(TAG, "Obtaining SDK API interface.");

        TransmitSDKXm transmitSDK = (TransmitSDKXm)MarshallingUtils.marshalJsValueToInterface(sdkObject,TransmitSDKXm.class);
        transmitSDK.setTransportProvider(new DefaultTransportProvider());
        transmitSDK.setUiHandler((DefaultUIHandler.getInstance()));

        return transmitSDK;
    }

    /**
     * Runs JS garbage collector.
     */
    public void runGc(){
        // Asks V8 to collect garbage. Requires init() to have created the runtime.
        runtime.lowMemoryNotification();
    }

    /**
     * Helper method for reading the js scripts from the app assets.
     *
     * @param scriptName    name of the js file to be read from
     * @return              content of the js file
     */
    private static String readJSScript(@NonNull String scriptName, @NonNull Context context) {
        String scriptContent;
        try {
            Log.d(TAG, "Reading script: " + scriptName);

            // The asset name is scriptName plus ".js.xma", e.g. "polyfill" opens
            // "polyfill.js.xma". Only XmaFile's data stream is used as script text.
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (final InputStream is = context.getAssets().open(scriptName + ".js.xma", AssetManager.ACCESS_BUFFER);
                 final InputStream xis = new XmaFile(scriptName, is).dataStream()) {
            byte[] buf = new byte[1024];
            while (true) {
                // Each pass writes only the rd bytes actually read, so a short last chunk adds no
                // stale bytes from buf. A read of -1 ends the loop.
                int rd = xis.read(buf);
                if (rd == -1) break;
                result.write(buf,0,rd);
            }
            }

            // Decoding runs once over all collected bytes, so a multi-byte UTF-8 character split
            // across two 1024-byte chunks still decodes intact.
            scriptContent = result.toString("UTF-8");

        } catch (Throwable t) {
            // Any failure, such as a missing asset, a read error or a decoding error, surfaces as
            // IllegalStateException naming the script.
            throw new IllegalStateException("failed to read script: " + scriptName, t);
        }
        return scriptContent;
    }

    /**
     * Reads js script from the app assets and evaluates it.
     *
     * @param scriptName    name of the js file to be read
     */
    void readAndEvaluateJSScript(@NonNull String scriptName) {
        Log.d(TAG, "Evaluating script: " + scriptName);
        // The name is registered before evaluation so the debugger's script list holds it. The
        // debugger later re-reads the source by this same name.
        if (v8Debugger != null) {
            v8Debugger.addScriptId(scriptName);
        }

        String scriptContent = readJSScript(scriptName, context);
        // scriptName is the script's origin name, so JS errors and the debugger use the same id.
        // The line offset is 0.
        runtime.executeVoidScript(scriptContent, scriptName, 0);
    }

    /**
     * Creates Java object for the defined JS object and registers this JS object within process marshalling flow.
     *
     * @param jsClassName   JS class name for the object to be instantiated
     * @param type          Interface of the proxy class. Method will throw, if proxy doesn't implement given interface.
     * @param argument      Argument with which constructor should be called on JS side
     * @param <T>           class of the proxy object
     * @return              newly created object for the java class as defined in interface class parameter
     * @throws AuthenticationError
     */
    <T> T instantiateNativeObjectFromJSClassName(final String jsClassName, final Class<T> type, @Nullable final Object argument) throws AuthenticationError {
        // jsClassName is placed into the script source as is. It must be a constructor expression
        // reachable from global scope, e.g. "Foo" yields new Foo(peer).
        final V8Function proxyFactory = (V8Function) runtime.executeObjectScript(String.format(
                "(function() { return function(peer) { return new %s(peer); } })();",
                jsClassName));
        final V8Array jsParameters = new V8Array(runtime);
        // A non-null argument must be a V8Object because of the cast. Null is passed to JS as
        // null.
        final V8Object jsObjectRef = (V8Object)proxyFactory.call(null, argument != null ? jsParameters.push((V8Object)argument) : jsParameters.pushNull());

        // Only the factory and the parameter array are released. jsObjectRef stays open and is
        // handed to the proxy.
        proxyFactory.close();
        jsParameters.close();

        // skipCache is true, so this proxy is not kept in the JS-to-Java cache. The interface name
        // is the type's simple name, e.g. Foo selects JsToJavaProxyFoo.
        return (T) MarshallingUtils.marshalJsValueToInterface(jsObjectRef, type, type.getSimpleName(), true);
    }

    /**
     * Sets up the Stetho inspector and J2V8 debugging. Every failure is only logged, so the engine
     * can run without a debugger.
     */
    private static class J2V8DebuggerWrapper {
        private static final String TAG = Log.getLogTag(J2V8DebuggerWrapper.class);

        private HashSet<String> scriptIds = new HashSet<>();
        private final Context context;
        private Object executor;

        J2V8DebuggerWrapper(final Context context){
            this.context = context;

            final ScriptSourceProvider sourceProvider = new ScriptSourceProvider() {
                @NonNull
                @Override
                public Collection<String> getAllScriptIds() {
                    // Returns the live set, so ids added after setup are visible to the inspector.
                    return scriptIds;
                }

                @NonNull
                @Override
                public String getSource(final String scriptId) {
                    // The source is read from the assets again on each request.
                    return readJSScript(scriptId, context);
                }
            };

            try {
                Stetho.initialize(
                        Stetho.newInitializerBuilder(context)
                                .enableDumpapp(Stetho.defaultDumperPluginsProvider(context))
                                .enableWebKitInspector(
                                        StethoHelper.defaultInspectorModulesProvider(
                                                context,
                                                sourceProvider))
                                .build()
                );

                V8Helper.enableDebugging();
                setupLogging();
            } catch (Throwable t) {
                Log.d(TAG, " failed to initialize J2V8 debugger wrapper:" + t.getMessage());
            }
        }

        void initDebuggerForV8Runtime(V8 runtime){
            try {
                this.executor = new PseudoExecutorService(context);
                V8Helper.createDebuggableV8Runtime((PseudoExecutorService) executor, runtime);
            } catch (Throwable t) {
                Log.d(TAG, " failed to init J2V8 debugger:" + t.getMessage());
            }
        }

        void addScriptId(String id) {
            scriptIds.add(id);
        }

        private void setupLogging() {
            Log.addLogger(new TSLog.Logger(){
                @Override
                public void log(int priority, @NonNull String tag, @NonNull String msg, @Nullable Throwable t) {
                    try {
                        // With no inspector console connected, messages are dropped.
                        final ConsolePeerManager peerManagerInstance = ConsolePeerManager.getInstanceOrNull();
                        if (peerManagerInstance == null)
                            return;
                        Console.MessageLevel level;
                        // Priority 0 is dropped, 1 maps to error, 2 to warning, 3 and unknown
                        // values to log, and 4 and 5 to debug.
                        switch (priority){
                            case 0: return;
                            case 1: level = Console.MessageLevel.ERROR; break;
                            case 2: level = Console.MessageLevel.WARNING; break;
                            case 3: level = Console.MessageLevel.LOG; break;
                            case 4: case 5: level = Console.MessageLevel.DEBUG; break;
                            default:
                                level = Console.MessageLevel.LOG; break;
                        }
                        // Only tag and message are forwarded, as "tag: msg". The Throwable t is
                        // not sent.
                        CLog.writeToConsole(level, Console.MessageSource.OTHER, String.format("%s: %s", tag, msg));
                    }
                    catch (Throwable forwardError) {
                        // Logs through android.util.Log directly, because Log would pass the
                        // message back through this logger.
                        android.util.Log.e(TAG,"failed to forward log message: " + forwardError.getMessage());
                    }
                }
            });
        }
    }
}
