package com.ts.sdk.ui.uihandler

import android.app.Application
import android.content.Intent

/**
 * Application context is passed on, so the started activity needs FLAG_ACTIVITY_NEW_TASK, which
 * newInstance adds.
 */
class ActivityCreationListener(private val app: Application) : DefaultUIHandlerActivityCreationListener {

    /**
     * To start the [DefaultUIHandlerActivity] for UI handling, the [requestActivityCreationIntent] function
     * is called whenever an UI is required.
     */
    override fun requestActivityCreationIntent(): Intent {
        // Creating a new instance
        val intent = DefaultUIHandlerActivity.newInstance(app)

        return intent
    }
}
