package com.ts.mobile.tarsusmarshal;

import com.eclipsesource.v8.V8Object;

/**
 * Keys a JS object by its identity in the JS runtime, whatever Java handle refers to it.
 */
public class JsToJavaProxyMappingKey {

    private final V8Object mJsObject;

    public JsToJavaProxyMappingKey(V8Object jsObject) {
        mJsObject = jsObject;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JsToJavaProxyMappingKey && mJsObject.strictEquals(((JsToJavaProxyMappingKey) other).mJsObject);
    }

    @Override
    public int hashCode() {
        return mJsObject.hashCode();
    }
}
