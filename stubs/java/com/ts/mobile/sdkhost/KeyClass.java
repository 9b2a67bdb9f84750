// Stands in for the SDK core's key classes: what a host key is for.
package com.ts.mobile.sdkhost;

public enum KeyClass {
    StdSigningKey,
    StdEncryptionKey,
    FidoECCSigningKey,
    HardwareProtectedSignAndEncryptKey
}
