/*
 * Builds the client-context maps that tell the SDK's UI handler where to show its screens. In
 * fragment mode, a UIHandlerFragmentsManager wrapping the caller's transaction listener is stored
 * under "ts_screen_listener" and tagged on the activity's decor view. In activity mode, a
 * UIHandlerActivityManager is stored under the same key. Either manager is torn down later through
 * removeViews, which callers should run once the flow ends, directly or via removeViewsListener.
 */
package com.ts.sdk.ui.uihandler

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.FragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.utils.getRunningActivity
import com.ts.sdk.ui.uihandler.inner.UIHandlerActivityManager
import com.ts.sdk.ui.uihandler.inner.UIHandlerFragmentsManager
import com.ts.sdk.ui.uihandler.inner.UIHandlerScreenManager

import java.lang.ref.SoftReference

import timber.log.Timber

object DefaultUIHandlerHostingContext {

    var KEY_BLE_DEVICE_WHITELIST: String = "ble_whitelist"
    var SECURED: Boolean = true

    var ORIENTATION_SUPPORT: Boolean = true

    var ARG_DEFAULT_DELAY: Long = 1000L

    /**
     * Computed once when the object is initialised, so it is 3000 by default; later changes to
     * ARG_DEFAULT_DELAY do not update it.
     */
    var ARG_DEFAULT_DELAY_LONG: Long = ARG_DEFAULT_DELAY * 3

    @JvmStatic
    fun createClientContextForPresentingFragments() : MutableMap<String, Any> {
        val fragmentsMap = mutableMapOf<String, Any>()
        // Throws if no activity is running.
        val act: AppCompatActivity = getRunningActivity()!!
        // Each fragment with an id above zero overwrites "lastAppFragment" and installs a new
        // manager, so the last such fragment wins. Each newer manager removes the previous one
        // through the decor view tag. If no fragment qualifies, an empty map is returned.
        act.supportFragmentManager.fragments.forEach { fragment ->
            if (fragment.id > 0) {
                // A soft reference keeps the map from holding the fragment strongly, so it may be
                // cleared before requestRemoveAllFragments reads it.
                fragmentsMap["lastAppFragment"] = SoftReference(fragment)
                // Commits go through this fragment's id, so SDK screens are placed relative to
                // that app fragment.
                val fcm = FragmentCommitManager(act, true).setId(fragment.id)
                modifyClientContextForPresentingFragments(fragmentsMap, object : DefaultUIHandlerFragmentTransactionListener {
                    override fun requestAddDialogFragment(dialogFragment: DialogFragment) {
                        Timber.d("populateEmptyClientContext#requestAddDialogFragment() with dialog '%s' called", dialogFragment.javaClass.simpleName)
                        fcm.addDialog(dialogFragment)
                    }
                    override fun requestRemoveDialogFragment(dialogFragment: DialogFragment) {
                        Timber.d("populateEmptyClientContext#requestRemoveDialogFragment() with dialog '%s' called", dialogFragment.javaClass.simpleName)
                        fcm.removeDialog(dialogFragment)
                    }
                    override fun requestReplaceFragment(fragment: Fragment) {
                        Timber.d("populateEmptyClientContext#requestAddFragment() with fragment '%s' called", fragment.javaClass.simpleName)
                        fcm.replace(fragment)
                    }
                    override fun requestAddFragment(fragment: Fragment) {
                        Timber.d("populateEmptyClientContext#requestAddFragment() with fragment '%s' called", fragment.javaClass.simpleName)
                        fcm.add(fragment)
                    }
                    override fun requestRemoveFragment(fragment: Fragment) {
                        Timber.d("populateEmptyClientContext#requestRemoveFragment() with fragment %s called", fragment.javaClass.simpleName)
                        fcm.remove(fragment)
                    }

                    override fun requestRemoveAllFragments() {
                        Timber.d("populateEmptyClientContext#requestRemoveAllFragments() with fragments")
                        // Yields null if the entry was already removed or the reference was
                        // cleared, and that null is still passed to replace.
                        val fragment = (fragmentsMap["lastAppFragment"] as? SoftReference<*>)?.get() as? Fragment
                        Timber.i("populateEmptyClientContext#requestRemoveAllFragments() fragment: $fragment")
                        fcm.replace(fragment)
                        // Removed so a second call does not restore the same fragment again.
                        fragmentsMap.remove("lastAppFragment")
                    }

                    // One dialog is cached per listener, so repeated show requests reuse it
                    // instead of stacking new dialogs.
                    private var progressDialog: AlertDialog? = null
                    override fun requestActivityIndicator(showActivityIndicator: Boolean, uiContext: UIContext?) {
                        if (showActivityIndicator) {
                            var dialog = progressDialog
                            if (dialog == null) {
                                dialog = AlertDialog.Builder(act)
                                    .setCancelable(false)
                                    .setView(ProgressBar(act).apply {
                                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    })
                                    .create()
                                // A transparent window background leaves only the spinner visible.
                                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            }
                            dialog.show()
                            progressDialog = dialog
                        } else {
                            progressDialog?.run {
                                // Hidden rather than dismissed, so the cached dialog can be shown
                                // again later.
                                if (isShowing) hide()
                            }
                        }
                    }
                })
            }
        }
        return fragmentsMap
    }

    /**
     * Create map containing the client context for fragments in current activity.
     *
     * The return of this method should be passed as the clientContext for challenges/onboarding or any other
     * resolvers
     *
     * @param listener The fragment transaction listener
     * @param activity The activity to be shown in
     */
    @JvmStatic
    fun createClientContextForPresentingFragments(
        listener: DefaultUIHandlerFragmentTransactionListener,
        activity: AppCompatActivity? = getRunningActivity()
    ) = mutableMapOf<String, Any>().also { map ->
        modifyClientContextForPresentingFragments(map, listener, activity)
    }

    /**
     * Registers listener-driven fragment presentation on the given activity and records the
     * manager in clientContext. With a null activity nothing happens and the map stays unchanged.
     */
    @JvmStatic
    fun modifyClientContextForPresentingFragments(
        clientContext: MutableMap<String, Any>,
        listener: DefaultUIHandlerFragmentTransactionListener,
        act: AppCompatActivity? = getRunningActivity()
    ) {
        act?.run {
            // Any manager already tagged on this window is told its screen was removed before it
            // is replaced, so each activity window keeps at most one fragments manager.
            window?.decorView?.getTag(R.id.ts_tag_fragments_host)?.let { screenManager ->
                (screenManager as? UIHandlerFragmentsManager)?.screenRemoved()
            }
            UIHandlerFragmentsManager(listener).let {
                clientContext["ts_screen_listener"] = it
                // Must run before the tag is set so the new manager is attached to this activity
                // when the SDK first uses it.
                it.screenAdded(this)
                window?.decorView?.setTag(R.id.ts_tag_fragments_host, it)
            }
            Timber.d("addHostingContextToClientContext() adding fragment listener '${listener.javaClass.simpleName}'")
        }
    }

    /**
     * Both type bounds require TSActivity to be an activity that also handles fragment
     * transactions itself.
     */
    @JvmStatic
    fun <TSActivity> createClientContextForPresentingActivity(
        listener: DefaultUIHandlerActivityCreationListener
    ) : MutableMap<String, Any> where TSActivity: AppCompatActivity, TSActivity: DefaultUIHandlerFragmentTransactionListener {
        val clientContext = mutableMapOf<String, Any>()
        modifyClientContextForPresentingActivity<TSActivity>(clientContext, listener)
        return clientContext
    }

    @JvmStatic
    fun createClientContextForPresentingActivity(
        application: Application
    ) : MutableMap<String, Any> {
        // Uses the ActivityCreationListener built from the application, with Nothing as the type
        // argument.
        return createClientContextForPresentingActivity<Nothing>(ActivityCreationListener(application))
    }

    @JvmStatic
    fun <TSActivity> modifyClientContextForPresentingActivity(
        clientContext: MutableMap<String, Any>,
        listener: DefaultUIHandlerActivityCreationListener
    ) where TSActivity: AppCompatActivity, TSActivity: DefaultUIHandlerFragmentTransactionListener {
        // Only fills an empty slot, so a manager already placed by either mode is kept and the
        // call does nothing.
        if (clientContext["ts_screen_listener"] == null) {
            clientContext["ts_screen_listener"] = UIHandlerActivityManager<TSActivity>(listener)
            Timber.d("addHostingContextToClientContext() adding activity listener '${listener.javaClass.simpleName}'")
        }
    }

    @JvmStatic
    fun modifyClientContextForPresentingActivity(
        clientContext: MutableMap<String, Any>,
        application: Application
    ) {
        // Same as the generic overload, with an ActivityCreationListener built from the
        // application and Nothing as the type argument.
        modifyClientContextForPresentingActivity<Nothing>(clientContext, ActivityCreationListener(application))
    }

    /**
     * Remove previously added views from client context, make sure to call this method when you
     * finish using particular clientContext
     */
    @JvmStatic
    fun removeViews(clientContext: Map<String, Any>) {
        (clientContext["ts_screen_listener"] as? UIHandlerScreenManager<*>)?.screenRemoved()
    }

    /**
     * return a listener that will call [removeViews] onComplete and onReject
     */
    @JvmStatic
    fun <V, E> removeViewsListener(clientContext: Map<String, Any>) = object: ObservableFuture.Listener<V, E> {
        // Completion and rejection both end the flow, so each one tears the screens down.
        override fun onComplete(result: V) {
            removeViews(clientContext)
        }

        override fun onReject(error: E) {
            removeViews(clientContext)
        }
    }

    /**
     * Returns true only when the fragment is visible, is a TSView, and its back handler consumes
     * the navigation click. Otherwise it returns false so the caller can handle the click.
     */
    @JvmStatic
    fun reportNavigationButtonClicked(iViewFragment: Fragment) : Boolean {
        return if (iViewFragment.isVisible && iViewFragment is TSView) {
            iViewFragment.onBackPressed(TSView.BackClickType.Navigation)
        } else false
    }
}
