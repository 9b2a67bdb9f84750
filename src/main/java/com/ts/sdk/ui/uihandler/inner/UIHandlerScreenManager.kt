/*
 * Base for the screen managers, holding the attached activity together with the fragment and
 * activity lifecycle callbacks tied to it. screenAdded registers fragment callbacks on the
 * activity, including those for child fragments. screenRemoved releases the activity's view models
 * and unregisters the activity callbacks registered through createActivityListener.
 */
package com.ts.sdk.ui.uihandler.inner

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import com.ts.sdk.ui.base.mvvm.TSViewModelApp
import com.ts.sdk.ui.uihandler.DefaultUIHandlerFragmentTransactionListener
import timber.log.Timber

internal abstract class UIHandlerScreenManager<TSActivity : AppCompatActivity> {

    protected var providedActivity: TSActivity? = null
    protected lateinit var fragmentLifecycleManager: FragmentLifecycleManager
    protected var lifecycleManager: ActivityLifecycleManager<TSActivity>? = null
    /**
     * Created lazily on first use as a new TSViewModelApp, then reused for registering and
     * unregistering callbacks.
     */
    protected val app: Application by lazy { TSViewModelApp() }

    abstract fun findFragmentTransactionListener(clientContext: Map<String, Any>): DefaultUIHandlerFragmentTransactionListener

    open fun screenAdded(currentActivity: TSActivity) {
        fragmentLifecycleManager = FragmentLifecycleManager()
        providedActivity = currentActivity
        currentActivity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleManager, true)
    }

    open fun screenRemoved() {
        Timber.i("UIHandlerScreenManager#unregisterActivity() unregistered activity ${providedActivity?.javaClass?.canonicalName ?: "activityNull"}")
        providedActivity?.let {
            ScreensBuilder.deinitViewModels(it)
        }

        removeActivityListener()
    }

    protected fun createActivityListener(className: String) {
        val manager = ActivityLifecycleManager(className, this)
        app.registerActivityLifecycleCallbacks(manager)
        // Only the latest manager is kept, and removeActivityListener unregisters just that one.
        lifecycleManager = manager
    }

    protected fun removeActivityListener() {
        app.unregisterActivityLifecycleCallbacks(lifecycleManager)
    }
}
