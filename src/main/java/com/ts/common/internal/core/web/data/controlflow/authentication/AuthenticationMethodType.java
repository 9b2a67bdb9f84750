package com.ts.common.internal.core.web.data.controlflow.authentication;

/**
 * Local authentication methods whose data older SDK versions kept per user.
 */
public enum AuthenticationMethodType {
    PIN,
    PATTERN
}
