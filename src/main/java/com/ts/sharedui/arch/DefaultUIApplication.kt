package com.ts.sharedui.arch

import android.app.Application
import timber.log.Timber

/**
 * Base application of a Default UI app. Debug builds log through Timber.
 */
open class DefaultUIApplication : Application() {

    /**
     * True to plant Timber's debug tree when the application starts.
     */
    open fun isDebug(): Boolean = false

    override fun onCreate() {
        super.onCreate()
        if (isDebug()) {
            Timber.plant(Timber.DebugTree())
        }
    }
}
