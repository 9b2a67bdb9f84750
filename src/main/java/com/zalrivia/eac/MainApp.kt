/*
 * Application entry point that keeps a static reference to itself and, on creation, installs the
 * SDK's dynamic-forms plugin with empty options before running TransmitInit.
 */
package com.zalrivia.eac

import com.zalrivia.eac.customs.TransmitInit
import com.ts.mobile.sdk.TransmitSDK
import com.ts.sharedui.arch.DefaultUIApplication

import org.json.JSONObject

class MainApp : DefaultUIApplication() {

    companion object {
        lateinit var instance: MainApp
        const val shouldRemoveUI = true
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the calls below, because reading the lateinit field before assignment
        // throws.
        instance = this
        TransmitSDK.getInstance().installPlugin("dynamic-forms", JSONObject())
        TransmitInit.init(this)
    }

    override fun isDebug(): Boolean {
        return false
    }
}
