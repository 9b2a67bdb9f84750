/*
 * Stores, loads and clears SDK connection settings in SharedPreferences and drives TransmitSDK
 * setup from them. Settings come from three sources: a settings object, a query string parsed into
 * a key map, or the values saved under PrefKeys. All three paths end in the settings-based
 * initialize, which reads UI flags from prefs, installs the settings and UI handler on the
 * singleton, and starts SDK initialization. initializeAndSave writes the settings to prefs first,
 * so a later prefs-based initialize can rebuild them. The scheme and prefs paths log and return
 * null rather than throw on bad input.
 */
package com.ts.sharedui.arch

import android.app.Application
import android.content.SharedPreferences
import android.os.Looper
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.ConnectionCryptoMode
import com.ts.mobile.sdk.SDKConnectionSettings
import com.ts.mobile.sdk.TransmitSDK
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.uihandler.DefaultUIHandler
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sharedui.gcm.FirebaseUpdateTokenIntentService
import com.ts.sharedui.provision.TSAuthServer
import com.ts.sharedui.util.getTransmitPreferences
import java.net.URLDecoder
import timber.log.Timber

/**
 * Wraps the UI handler initialization [PromiseFuture]
 * and adds extra logic to save/retrieve connection settings from prefs
 *
 * @see DefaultUIHandler
 * @see SharedPreferences
 */
object DefaultUIInit {

    /**
     * Logs out, then clears all SDK data and optionally the prefs.
     */
    fun withClear(app: Application, pref: SharedPreferences = app.getTransmitPreferences(), clearPreferences: Boolean = true):
            PromiseFuture<Boolean, AuthenticationError> {
        // The logout future is returned unchanged, so callers see the logout outcome while cleanup
        // runs as a listener side effect; both onComplete and onReject lead to the same cleanup,
        // so data is cleared even when logout is rejected.
        return TransmitSDK.getInstance().logout().apply {
            addListener(object : ObservableFuture.Listener<Boolean, AuthenticationError> {
                override fun onComplete(result: Boolean?) {
                    complete()
                }

                override fun onReject(error: AuthenticationError) {
                    complete()
                }

                private fun complete() {
                    TransmitSDK.getInstance().clearAllData()
                    if (clearPreferences) {
                        // This clears every key in the prefs file, including the DEFAULT_UI flags,
                        // not only the connection keys; commit writes synchronously.
                        pref.edit().clear().commit()
                    }
                }
            })
        }
    }

    /**
     * Pass the connection settings directly
     *
     * @see initialize
     */
    fun initializeAndSave(
        app: Application, connectionSettings: SDKConnectionSettings, uiHandler: DefaultUIHandler = DefaultUIHandler(app),
        pref: SharedPreferences = app.getTransmitPreferences()
    ): PromiseFuture<Boolean, AuthenticationError> {
        // Settings are saved before initialization starts, so they stay stored even if
        // initialization is later rejected.
        commitConnection(app, connectionSettings, pref)
        return initialize(app, connectionSettings, uiHandler, pref)
    }

    /**
     * Pass the scheme; its query parameters are parsed into connection settings
     */
    fun initializeAndSave(
        app: Application, scheme: String, uiHandler: DefaultUIHandler = DefaultUIHandler(app),
        pref: SharedPreferences = app.getTransmitPreferences()
    ): PromiseFuture<Boolean, AuthenticationError>? {
        return try {
            val map = mutableMapOf<String, String>()
            // Only the text after the first '?' is read, and it must contain at least one '&', or
            // the chain yields null and the invalid-parsing branch runs; a scheme with no '?'
            // fails at index 1 and the outer catch returns null. Example:
            // "x?secured=1&aid=a&token_name=n&token=t&server_url=h" gives five map entries.
            scheme.split("?").takeIf { it.size > 0 }?.let { schemeName ->
                schemeName[1].split("&").takeIf { it.size > 1 }?.let { entries ->
                    entries.forEach { splitEntry ->
                        splitEntry.split("=").apply {
                            try {
                                // Keys are lowercased but values stay raw; a later duplicate key
                                // overwrites an earlier one, and an entry with no '=' fails at
                                // index 1 and is logged and skipped.
                                map[this[0].lowercase()] = this[1]
                            } catch (otherE: Exception) {
                                Timber.e("error: split has the values")
                            }
                        }
                    }
					// The secured flag is required: "1" gives https, "0" gives http, and any other
					// value or a missing key throws, which the outer catch turns into null.
					val secured = map[SchemeKeys.SERVER_URL_IS_SECURE]?.let {
						when (it) {
							SchemeKeys.VALUE_TRUE -> "https"
							SchemeKeys.VALUE_FALSE -> "http"
							else -> throw DefaultUIHandlerUnsupportedException("${SchemeKeys.SERVER_URL_IS_SECURE} only supports true/false(1/0). Value received: $it")
						}
					} ?: throw DefaultUIHandlerUnsupportedException("${SchemeKeys.SERVER_URL_IS_SECURE} is required (1/0)")
                    initializeAndSave(
						app, SDKConnectionSettings.createWithCryptoMode(
							"$secured://" + URLDecoder.decode(map[SchemeKeys.SERVER_URL], "UTF-8"),
							URLDecoder.decode(map[SchemeKeys.APPLICATION_ID]!!, "UTF-8"),
							URLDecoder.decode(map[SchemeKeys.TOKEN_NAME], "UTF-8"),
							URLDecoder.decode(map[SchemeKeys.TOKEN], "UTF-8"),
							TSAuthServer.cryptoFromString(map[SchemeKeys.CRYPTO]) ?: ConnectionCryptoMode.None
                        ).apply {
                            // Realm is decoded only when present; otherwise it is set to null,
                            // unlike the prefs path, which uses "".
                            realm = map[SchemeKeys.REALM]?.run { URLDecoder.decode( this, "UTF-8") }
						}, uiHandler, pref
					)
                }
            } ?: run {
                Timber.e("initializeAndSave() Invalid parsing. scheme: $scheme")
				null
            }
        } catch (e: Exception) {
            Timber.e(e, "initializeAndSave: Failed to create scheme. reason: ${e.message}")
            null
        }
    }

    /**
     * Attempts to load connection settings and initialize the UI handler if successful
     */
    fun initialize(
		app: Application, uiHandler: DefaultUIHandler = DefaultUIHandler(app),
        pref: SharedPreferences = app.getTransmitPreferences()
    ): PromiseFuture<Boolean, AuthenticationError>? {
        return try {
            // A missing connection URL is logged with the stored key names; a missing app id,
            // token name or token returns null without a log.
            pref.getString(PrefKeys.CONNECTION_URL, null)?.let {
                val appId = pref.getString(PrefKeys.CONNECTION_APP_ID, null)
                val tokenName = pref.getString(PrefKeys.CONNECTION_TOKEN_NAME, null)
                val token = pref.getString(PrefKeys.CONNECTION_TOKEN, null)
                if (it != null && appId != null && tokenName != null && token != null) {
                    initialize(
						app, SDKConnectionSettings.createWithCryptoMode(
							it, appId, tokenName, token, TSAuthServer.cryptoFromString(pref.getString(PrefKeys.CONNECTION_CRYPTO,
								ConnectionCryptoMode.None.name)) ?: ConnectionCryptoMode.None
                        ).apply {
                            realm = pref.getString(PrefKeys.CONNECTION_REALM, "")
                        }, uiHandler, pref
					)
                } else {
                    null
                }
            } ?: run {
                Timber.e("initialize: failed. no creds. pref: ${pref.all.keys}")
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "initialize: Failed to create scheme. reason: ${e.message}")
            null
        }
    }

    /**
     * Sets the connection on the [TransmitSDK] singleton.
     *
     * You may optionally pass a custom [DefaultUIHandler] to this call.
     *
     * Once initialization finishes, either way, the push token is updated.
     *
     * @param uiHandler UI flow handler for provisioning. A new instance is created if not provided
     * @param pref Shared preference instance for storing and loading connection settings
     */
    fun initialize(
		app: Application, connectionSettings: SDKConnectionSettings, uiHandler: DefaultUIHandler = DefaultUIHandler(app),
        pref: SharedPreferences = app.getTransmitPreferences()
    ): PromiseFuture<Boolean, AuthenticationError> {
        // These global hosting-context flags are reloaded from prefs on every call and set before
        // the SDK starts, so the UI handler sees them when initialization shows screens.
        DefaultUIHandlerHostingContext.SECURED = pref.getBoolean(PrefKeys.DEFAULT_UI_SECURED, false)
        DefaultUIHandlerHostingContext.ORIENTATION_SUPPORT =
            pref.getBoolean(PrefKeys.DEFAULT_UI_ORIENTATION, false)

        // Settings and handler must be installed on the singleton before initialize() is called
        // below.
        TransmitSDK.getInstance().apply {
            setConnectionSettings(connectionSettings)
            setUiHandler(uiHandler)
        }
        kotlin.run {
            return TransmitSDK.getInstance().initialize().apply {
                addListener(object : ObservableFuture.Listener<Boolean, AuthenticationError> {
                    override fun onComplete(result: Boolean?) {
                        complete()
                    }

                    override fun onReject(error: AuthenticationError) {
                        complete()
                    }

                    private fun complete() {
                        // The push token is updated whether initialization succeeds or is
                        // rejected, using the main looper.
                        FirebaseUpdateTokenIntentService.updateToken(Looper.getMainLooper())
                    }
                })
            }
        }
    }

    /**
     * Saves a provided connection settings to prefs.
     */
    fun commitConnection(
		app: Application, connectionSettings: SDKConnectionSettings,
        pref: SharedPreferences = app.getTransmitPreferences()
    ) {
        // Commit is synchronous, unlike removeConnection, which uses the asynchronous apply.
        pref.edit().run {
            putString(PrefKeys.CONNECTION_URL, connectionSettings.serverAddress)
            putString(PrefKeys.CONNECTION_APP_ID, connectionSettings.appId)
            putString(PrefKeys.CONNECTION_TOKEN_NAME, connectionSettings.tokenName)
            putString(PrefKeys.CONNECTION_TOKEN, connectionSettings.token)
            putString(PrefKeys.CONNECTION_REALM, connectionSettings.realm)
            // Crypto is written only when non-null, so a previously stored mode is kept when the
            // new settings have none.
            connectionSettings.cryptoMode?.let { this.putString(PrefKeys.CONNECTION_CRYPTO, it.toString()) }
            commit()
        }
    }

    /**
     * Fetches an instance of a prefs stored connection settings
     */
    fun fetchConnection(
		app: Application, pref: SharedPreferences = app.getTransmitPreferences()
    ): SDKConnectionSettings {
        // Never returns null: a missing value becomes an empty string, so callers cannot tell
        // absent settings from empty ones without checking the fields.
        return SDKConnectionSettings.createWithCryptoMode(
            pref.getString(PrefKeys.CONNECTION_URL, "") ?: "",
            pref.getString(PrefKeys.CONNECTION_APP_ID, "") ?: "",
            pref.getString(PrefKeys.CONNECTION_TOKEN_NAME, "") ?: "",
            pref.getString(PrefKeys.CONNECTION_TOKEN, "") ?: "",
            TSAuthServer.cryptoFromString(pref.getString(PrefKeys.CONNECTION_CRYPTO, "")) ?: ConnectionCryptoMode.None
        ).apply {
            realm = pref.getString(PrefKeys.CONNECTION_REALM, "") ?: ""
        }
    }

    /**
     * Removes connection setting's information from prefs
     */
    fun removeConnection(app: Application, pref: SharedPreferences = app.getTransmitPreferences()) {
        // Only connection keys are removed; the DEFAULT_UI flags stay, and apply writes them in
        // the background.
        pref.edit().apply {
            remove(PrefKeys.CONNECTION_URL)
            remove(PrefKeys.CONNECTION_APP_ID)
            remove(PrefKeys.CONNECTION_TOKEN_NAME)
            remove(PrefKeys.CONNECTION_TOKEN)
            remove(PrefKeys.CONNECTION_CRYPTO)
            remove(PrefKeys.CONNECTION_REALM)
            apply()
        }
    }

    /**
     * Query-parameter names matched after the keys are lowercased, with the accepted values of the
     * secured flag.
     */
    object SchemeKeys {
        const val SERVER_URL = "server_url"
        const val APPLICATION_ID = "aid"
        const val TOKEN_NAME = "token_name"
        const val TOKEN = "token"
        const val SERVER_URL_IS_SECURE = "secured"
        const val VALUE_TRUE = "1"
        const val VALUE_FALSE = "0"
        const val REALM = "realm"
        const val CRYPTO = "crypto"
        const val CRYPTO_VALUE_NONE = "none"
    }

    /**
     * Prefs keys shared by the save, load and remove methods; DEFAULT_UI_SECURED and
     * DEFAULT_UI_ORIENTATION are read by initialize but never written here.
     */
    object PrefKeys {
        const val CONNECTION_URL = "connection_url"
        const val CONNECTION_APP_ID = "connection_app"
        const val CONNECTION_TOKEN_NAME = "connection_token_name"
        const val CONNECTION_TOKEN = "connection_token"
        const val CONNECTION_CRYPTO = "connection_mode_list"
        const val CONNECTION_REALM = "realm"
        const val DEFAULT_UI_SECURED = "secure_mode"
        const val DEFAULT_UI_ORIENTATION = "orientation_support"
    }

    /**
     * The scheme parser does not check this prefix: it reads only the text after '?'.
     */
    const val DEFAULT_SCHEME_INITIALIZE = "v1:initialize"
}
