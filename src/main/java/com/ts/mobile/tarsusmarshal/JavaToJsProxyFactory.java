package com.ts.mobile.tarsusmarshal;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

/**
 * Builds the JS object that stands for a Java object of one Tarsus interface.
 */
public interface JavaToJsProxyFactory<T> {

    V8Object marshalJavaToJsRuntime(V8 runtime, T javaObject);
}
