package com.ts.mobile.tarsusmarshal;

import com.eclipsesource.v8.V8Object;

/**
 * Entry point of JS-to-Java marshalling: one proxy manager and object registry for the process.
 */
public final class MarshallingUtils {

    private static final MarshalledObjectIdRegistry sObjectIdRegistry = new MarshalledObjectIdRegistry();
    private static final JsToJavaProxyManager sJsToJavaProxyManager = new JsToJavaProxyManager(sObjectIdRegistry);

    private MarshallingUtils() {
    }

    /**
     * @param tarsusInterfaceName selects the proxy class JsToJavaProxy + name; null asks the JS
     *                            object, then javaClass
     * @param skipCache           build a new proxy and keep it out of the cache
     */
    public static Object marshalJsValueToInterface(V8Object jsValue, Class<?> javaClass, String tarsusInterfaceName, boolean skipCache) {
        return sJsToJavaProxyManager.marshalJsValueToInterface(jsValue, javaClass, tarsusInterfaceName, skipCache);
    }

    public static Object marshalJsValueToInterface(V8Object jsValue, Class<?> javaClass) {
        return marshalJsValueToInterface(jsValue, javaClass, null, false);
    }
}
