/*
 * Receives activity lifecycle callbacks from the Application and passes each newly created
 * activity whose class matches className to the holder's screenAdded. All other events are only
 * logged or ignored.
 */
package com.ts.sdk.ui.uihandler.inner

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import timber.log.Timber

internal class ActivityLifecycleManager<TSActivity: AppCompatActivity>(
    private val className: String,
    private val holder: UIHandlerScreenManager<TSActivity>): Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Timber.d("onActivityCreated %s", activity.javaClass.simpleName)
        // Compares the fully qualified class name, so a subclass of the target activity does not
        // match, while logging uses only the simple name.
        if (className == activity.javaClass.name) {
            // The cast is unchecked, so it relies on className naming a TSActivity class.
            @Suppress("UNCHECKED_CAST")
            holder.screenAdded(activity as TSActivity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Timber.d("onActivitySaveInstanceState %s", activity.javaClass.simpleName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Timber.d("onActivityDestroyed %s", activity.javaClass.simpleName)
    }

    override fun onActivityStarted(activity: Activity) {
        Timber.d("onActivityStarted %s", activity.javaClass.simpleName)
    }

    override fun onActivityPaused(activity: Activity) {
        Timber.d("onActivityPaused %s", activity.javaClass.simpleName)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
