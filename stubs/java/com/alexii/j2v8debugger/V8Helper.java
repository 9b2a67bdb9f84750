// Stands in for the JS debugger library's runtime helper. It keeps the "debugging enabled" switch
// and hands the runtime back unchanged: no debug agent is attached here.
package com.alexii.j2v8debugger;

import com.alexii.j2v8debugger.utils.PseudoExecutorService;
import com.eclipsesource.v8.V8;

public final class V8Helper {

    private static boolean debuggingEnabled;

    private V8Helper() {
    }

    public static void enableDebugging() {
        debuggingEnabled = true;
    }

    public static V8 createDebuggableV8Runtime(PseudoExecutorService executor, V8 runtime) {
        if (!debuggingEnabled) {
            throw new IllegalStateException("debugging is not enabled");
        }
        return runtime;
    }
}
