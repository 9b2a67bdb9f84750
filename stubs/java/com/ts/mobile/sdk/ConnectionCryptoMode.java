// Stands in for the closed SDK's ConnectionCryptoMode: how the connection to the server is encrypted.
package com.ts.mobile.sdk;

public enum ConnectionCryptoMode {
    None
}
