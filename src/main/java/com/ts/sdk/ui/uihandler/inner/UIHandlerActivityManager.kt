/*
 * Routes fragment, dialog and loading-indicator requests to a host activity, and sets up the
 * launch of that activity when a request needs one. Requests that arrive while no activity is
 * attached are stored per action type and replayed once screenAdded hands over the activity. The
 * listener property points callers at the activity when one is present and at this manager
 * otherwise. isActivityBeingCreated links these stages: it is set by the first request that needs
 * an activity, cleared when the queue is replayed, and checked by screenRemoved to keep state
 * while a launch is pending.
 */
package com.ts.sdk.ui.uihandler.inner

import android.util.SparseArray
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.uihandler.DefaultUIHandlerActivityCreationListener
import com.ts.sdk.ui.uihandler.DefaultUIHandlerFragmentTransactionListener
import timber.log.Timber

internal class UIHandlerActivityManager<TSActivity>(
    internal val activityListener: DefaultUIHandlerActivityCreationListener
) : UIHandlerScreenManager<TSActivity>(), DefaultUIHandlerFragmentTransactionListener
        where TSActivity : AppCompatActivity, TSActivity : DefaultUIHandlerFragmentTransactionListener {

    // True from the first queued request until screenAdded replays the queue; it stops a second
    // lifecycle listener being registered and makes screenRemoved keep the activity and the queue.
    private var isActivityBeingCreated = false
    // Keyed by action constant, so each action type holds only its latest value: queuing
    // add-fragment A and then B leaves only B. SparseArray keeps keys sorted, so replay runs in
    // ascending key order (replace 9 before add 11 before remove-all 99), not in arrival order.
    private var listenerQueue = SparseArray<Any?>()

    internal val listener: DefaultUIHandlerFragmentTransactionListener
        get() = providedActivity ?: this

    override fun screenAdded(currentActivity: TSActivity) {
        super.screenAdded(currentActivity)

        Timber.d("onProvidedActivityCreated() ${currentActivity.javaClass.simpleName}.class is taking control of lifecycleManager")
        providedActivity = currentActivity
        // Runs after providedActivity is set, so queued requests are replayed to the new activity
        // and any later request goes to it directly.
        runListenerQueue(currentActivity)
    }

    override fun findFragmentTransactionListener(clientContext: Map<String, Any>): DefaultUIHandlerFragmentTransactionListener =
        listener

    override fun screenRemoved() {
        Timber.i("UIHandlerActivityManager#unregisterActivity() unregistered activity ${providedActivity?.javaClass?.canonicalName ?: "activityNull"}")
        super.screenRemoved()

        providedActivity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentLifecycleManager)

        // While a launch is pending, the activity and the queue are kept. Otherwise listener still
        // returns the activity here, so remove-all reaches it before providedActivity is cleared;
        // with no activity it falls back to this manager, where a remove-all with nothing pending
        // is dropped.
        if (!isActivityBeingCreated) {
            listener.requestRemoveAllFragments()
            removeActivityListener()
            providedActivity = null
        }
    }

    // Actions are queued until the activity exists; they are replayed once it is added.
    private fun manageListenerQueue(key: Int, value: Any?) {
        providedActivity?.let {
            performActivityAction(it, key, value)
        } ?: kotlin.run {
            // A remove-all on its own never starts the activity. With no launch pending there is
            // nothing to clear, so it is dropped; otherwise it is queued.
            if (key != KEY_REMOVE_ALL) {
                createActivityIfNeeded()
            } else if (!isActivityBeingCreated) {
                return
            }
            listenerQueue.put(key, value)
        }
    }

    override fun requestActivityIndicator(showActivityIndicator: Boolean, uiContext: UIContext?) {
        Timber.i("requestActivityIndicator() with ts_ic_visibility_show '$showActivityIndicator' called")
        manageListenerQueue(KEY_SWITCH_LOADER, showActivityIndicator)
    }

    override fun requestAddDialogFragment(dialogFragment: DialogFragment) {
        Timber.i("requestAddDialogFragment() with dialogFragment '${dialogFragment.javaClass.simpleName}' called")
        manageListenerQueue(KEY_ADD_DIALOG, dialogFragment)
    }

    override fun requestRemoveDialogFragment(dialogFragment: DialogFragment) {
        Timber.i("requestRemoveDialogFragment() with `dialogFragment: DialogFragment` '${dialogFragment.javaClass.simpleName}' called")
        manageListenerQueue(KEY_REMOVE_DIALOG, dialogFragment)
    }

    override fun requestReplaceFragment(fragment: Fragment) {
        Timber.i("requestAddFragment() with fragment '${fragment.javaClass.simpleName}' called")
        manageListenerQueue(KEY_REPLACE_VIEW, fragment)
    }

    override fun requestAddFragment(fragment: Fragment) {
        Timber.i("requestAddFragment() with fragment '${fragment.javaClass.simpleName}' called")
        manageListenerQueue(KEY_ADD_VIEW, fragment)
    }

    override fun requestRemoveFragment(fragment: Fragment) {
        Timber.i("requestRemoveFragment() called for ${fragment.javaClass.simpleName}")
        manageListenerQueue(KEY_REMOVE_VIEW, fragment)
    }

    override fun requestRemoveAllFragments() {
        Timber.i("requestRemoveAllFragments() all called")
        manageListenerQueue(KEY_REMOVE_ALL, null)
    }

    private fun createActivityIfNeeded() {
        if (!isActivityBeingCreated) {
            isActivityBeingCreated = true

            // The class name is read from the creation intent's component, and a null component
            // throws here; the name is then used to register lifecycle callbacks for that activity
            // class.
            val activityToStart = activityListener.requestActivityCreationIntent().component!!.className
            Timber.d("createActivityIfNeeded() creating activity of $activityToStart")
            createActivityListener(activityToStart)
        }
    }

    private fun runListenerQueue(fragmentListener: DefaultUIHandlerFragmentTransactionListener) {
        if (isActivityBeingCreated) {
            isActivityBeingCreated = false
            Timber.d("runListenerQueue() with queue of ${listenerQueue.size()}")
            for (i in 0 until listenerQueue.size()) {
                performActivityAction(fragmentListener, listenerQueue.keyAt(i), listenerQueue.valueAt(i))
                listenerQueue.remove(i)
            }
            // A fresh array leaves nothing behind for the next launch.
            listenerQueue = SparseArray()
        }
    }

    private fun performActivityAction(fragmentListener: DefaultUIHandlerFragmentTransactionListener, key: Int, value: Any?) {
        when (key) {
            KEY_REPLACE_VIEW -> fragmentListener.requestReplaceFragment(value as Fragment)
            KEY_ADD_VIEW -> fragmentListener.requestAddFragment(value as Fragment)
            KEY_REMOVE_VIEW -> fragmentListener.requestRemoveFragment(value as Fragment)
            KEY_ADD_DIALOG -> fragmentListener.requestAddDialogFragment(value as DialogFragment)
            KEY_REMOVE_DIALOG -> fragmentListener.requestRemoveDialogFragment(value as DialogFragment)
            KEY_REMOVE_ALL -> {
                fragmentListener.requestRemoveAllFragments()
                providedActivity?.apply { screenRemoved() }
            }
            // No UIContext is passed on when the indicator request reaches the activity, whether
            // it was queued or not.
            KEY_SWITCH_LOADER -> fragmentListener.requestActivityIndicator(value as Boolean, null)
        }
    }

    // The numbers only identify action types; their relative order is what fixes the replay order
    // in the queue.
    companion object {
        private const val KEY_REPLACE_VIEW = 9
        private const val KEY_REMOVE_VIEW = 10
        private const val KEY_ADD_VIEW = 11
        private const val KEY_REMOVE_DIALOG = 20
        private const val KEY_ADD_DIALOG = 21
        private const val KEY_REMOVE_ALL = 99
        private const val KEY_SWITCH_LOADER = 100
    }
}
