package com.ts.mobile.tarsusmarshal;

import com.eclipsesource.v8.V8Object;

/**
 * A Java object that stands for a JS object.
 */
public interface JsMarshallingProxy {

    V8Object getUnderlyingJsObject();
}
