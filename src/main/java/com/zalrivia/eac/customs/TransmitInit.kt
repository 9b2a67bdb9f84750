/*
 * Starts the SDK with this app's UI handler and with settings stored in the private "eac_settings"
 * preferences. The init that takes a ConnectionUrl builds connection settings from it and saves
 * them, while the other overloads initialize from what is already stored. Each path first sets the
 * static SECURED hosting flag: true when settings are given and false otherwise.
 */
package com.zalrivia.eac.customs

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.zalrivia.eac.MainApp
import com.zalrivia.eac.enroll.ConnectionUrl
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.SDKConnectionSettings
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sharedui.arch.DefaultUIInit

object TransmitInit {

    object SharedPrefKeys {
        const val KEY_PREF_NAME = "eac_settings"
        const val KEY_BLE_DEVICE_WHITELIST = "ble_whitelist"
    }

    fun getPref(context: Context): SharedPreferences =
        context.getSharedPreferences(SharedPrefKeys.KEY_PREF_NAME, Context.MODE_PRIVATE)

    fun init(app: Application, connectionUrl: ConnectionUrl): PromiseFuture<Boolean, AuthenticationError> {
        DefaultUIHandlerHostingContext.SECURED = true
        // The realm is set after creation because create takes only the URL, app id and token
        // values.
        val settings = SDKConnectionSettings.create(connectionUrl.url, connectionUrl.aid, connectionUrl.tokenId, connectionUrl.tokenValue).apply {
            realm = connectionUrl.realm
        }

        return DefaultUIInit.initializeAndSave(app, settings, AuthClientUIHandler(app), getPref(MainApp.instance))
    }

    fun init(app: Application, pref: SharedPreferences): PromiseFuture<Boolean, AuthenticationError>? {
        DefaultUIHandlerHostingContext.SECURED = false
        return DefaultUIInit.initialize(app, AuthClientUIHandler(app), getPref(MainApp.instance))
    }

    /**
     * This overload reads from the same preferences file as the others.
     */
    fun init(app: Application): PromiseFuture<Boolean, AuthenticationError>? =
        init(app, getPref(MainApp.instance))
}
