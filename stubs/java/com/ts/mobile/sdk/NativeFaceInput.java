// Stands in for the closed SDK's NativeFaceInput: the input of the device's own face authenticator.
package com.ts.mobile.sdk;

public interface NativeFaceInput extends InputResponseType {
}
