package com.ts.sdkhost.impl;

import com.ts.common.api.core.encryption.Encryptor;
import com.ts.mobile.sdkhost.KeyClass;
import com.ts.mobile.sdkhost.SymmetricKey;

/**
 * A symmetric key held in memory, as imported or unwrapped for the SDK core.
 */
public class SymmetricKeyImpl implements SymmetricKey {

    private final KeyClass mKeyClass;
    private final byte[] mKeyData;

    public SymmetricKeyImpl(KeyClass keyClass, Encryptor encryptor, byte[] keyData) {
        mKeyClass = keyClass;
        mKeyData = keyData.clone();
    }

    /**
     * Rebuilds a key from the bytes a key pair unwrapped.
     */
    public static SymmetricKey createFromWrappedData(KeyClass keyClass, Encryptor encryptor, byte[] data) {
        return new SymmetricKeyImpl(keyClass, encryptor, data);
    }

    @Override
    public KeyClass getKeyClass() {
        return mKeyClass;
    }

    public byte[] getKeyData() {
        return mKeyData.clone();
    }
}
