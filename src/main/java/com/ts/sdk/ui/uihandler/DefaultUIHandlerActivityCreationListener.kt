package com.ts.sdk.ui.uihandler

import android.content.Intent

/**
 * Starts the activity that hosts the default UI and returns its intent, whose component names
 * the activity class; see [DefaultUIHandlerHostingContext.modifyClientContextForPresentingActivity].
 */
interface DefaultUIHandlerActivityCreationListener {

    fun requestActivityCreationIntent(): Intent
}
