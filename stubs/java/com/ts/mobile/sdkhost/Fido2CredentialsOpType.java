// Stands in for the SDK core's FIDO2 credential operations: create a credential or get an
// assertion from one.
package com.ts.mobile.sdkhost;

public enum Fido2CredentialsOpType {
    Create,
    Get
}
