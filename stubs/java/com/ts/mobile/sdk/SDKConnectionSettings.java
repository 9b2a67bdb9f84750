// Stands in for the closed SDK's SDKConnectionSettings: how the SDK reaches its server.
package com.ts.mobile.sdk;

/**
 * Holds the server address, app id, token name, token, realm and crypto mode in mutable fields;
 * neither factory sets the realm, so getRealm gives null until setRealm is called.
 */
public class SDKConnectionSettings {
    private String mServerAddress;
    private String mAppId;
    private String mTokenName;
    private String mToken;
    private String mRealm;
    private ConnectionCryptoMode mCryptoMode;

    private SDKConnectionSettings(String serverAddress, String appId, String tokenName, String token,
                                  ConnectionCryptoMode cryptoMode) {
        mServerAddress = serverAddress;
        mAppId = appId;
        mTokenName = tokenName;
        mToken = token;
        mCryptoMode = cryptoMode;
    }

    /**
     * Settings with no realm and no crypto mode.
     */
    public static SDKConnectionSettings create(String serverAddress, String appId, String tokenName, String token) {
        return new SDKConnectionSettings(serverAddress, appId, tokenName, token, null);
    }

    /**
     * Settings with no realm.
     */
    public static SDKConnectionSettings createWithCryptoMode(String serverAddress, String appId, String tokenName,
                                                             String token, ConnectionCryptoMode cryptoMode) {
        return new SDKConnectionSettings(serverAddress, appId, tokenName, token, cryptoMode);
    }

    public String getServerAddress() {
        return mServerAddress;
    }

    public void setServerAddress(String serverAddress) {
        mServerAddress = serverAddress;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getTokenName() {
        return mTokenName;
    }

    public void setTokenName(String tokenName) {
        mTokenName = tokenName;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * The realm, or null.
     */
    public String getRealm() {
        return mRealm;
    }

    public void setRealm(String realm) {
        mRealm = realm;
    }

    /**
     * The crypto mode, or null.
     */
    public ConnectionCryptoMode getCryptoMode() {
        return mCryptoMode;
    }

    public void setCryptoMode(ConnectionCryptoMode cryptoMode) {
        mCryptoMode = cryptoMode;
    }
}
