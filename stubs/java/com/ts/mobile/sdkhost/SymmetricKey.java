// Stands in for the SDK core's symmetric key interface.
package com.ts.mobile.sdkhost;

public interface SymmetricKey {

    KeyClass getKeyClass();
}
