/*
 * Creates screen fragments for journey actions and later joins each fragment to its view model,
 * linking the two through an integer session id stored in the fragment's arguments. initFragment
 * registers the action under a new id and writes that id into the bundle. When the fragment is
 * created, initViewModel reads the id back, gets the view model from the outermost ancestor
 * fragment's store with this class as factory, and links view model, action and fragment.
 * deinitViewModels drops the sessions tied to an activity and removes this package's view models
 * from that activity's store. All state is held in one lazily created shared instance.
 */
package com.ts.sdk.ui.uihandler.inner

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.ViewModelStore

import com.ts.sdk.ui.base.mvvm.TSJourneyAction
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.uihandler.DefaultUIFragment
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException

import java.lang.ref.SoftReference

import timber.log.Timber

class ScreensBuilder : ViewModelProvider.Factory {
    /**
     * Holds the next session id. Post-increment means the first session gets 0 and the counter
     * becomes 1.
     */
    private var incrementalKey = 0
    /**
     * Maps session id to the action and a first-use flag. The flag stays true until initViewModel
     * has called onStart for that session.
     */
    private val sessions: MutableMap<Int, Pair<TSJourneyAction, Boolean>> = mutableMapOf()

    companion object {
        // Lazily created shared instance
        private val instance: ScreensBuilder by lazy { ScreensBuilder() }

        private const val KEY_SESSION_ID = "TS_UI_SESSION_ID"

        // Registers the session before building the fragment, so the id is already present when
        // the fragment's creation callback reaches initViewModel. A null fragment class or a
        // failing newInstance is logged and rethrown as IllegalArgumentException with the original
        // message. The map entry stays in place in that case.
        fun initFragment(session: TSJourneyAction): SoftReference<Fragment> {
            try {
                val sessionId = instance.incrementalKey++
                instance.sessions[sessionId] = Pair(session, true)
                Timber.d("sessionId() id for %s is %s", session.javaClass.simpleName, sessionId)
                val bundle = Bundle().apply {
                    this.putInt(KEY_SESSION_ID, sessionId)
                }
                val fragmentClass = session.fragmentClass
                if (fragmentClass != null) {
                    val frag = fragmentClass.newInstance()
                    if (frag != null) {
                        frag.arguments = bundle
                        // The fragment is held only softly, both in the returned reference and in
                        // session.fragment. deinitViewModels treats a cleared reference as a
                        // finished session.
                        val ref = SoftReference(frag)
                        session.fragment = ref
                        return ref
                    }
                }
                throw DefaultUIHandlerUnsupportedException("initFragment() can't create fragment instance for '${session.javaClass.canonicalName}' due to fragment class being null")
            } catch (e: Exception) {
                Timber.e("initFragment() Failed to create new fragment instance. reason: %s", e.message)
                throw IllegalArgumentException("Failed to create new fragment instance. reason: ${e.message}")
            }
        }

        fun initViewModel(fragment: DefaultUIFragment<*>) {
            // It has the sessionId at this point
            val sessionId = (fragment as Fragment).arguments?.getInt(KEY_SESSION_ID, -1) ?: -1
            // Every failure in here is caught and only logged, so fragment creation goes on
            // without a view model instead of crashing.
            try {
                val session = instance.sessions[sessionId]
                if (session == null) {
                    throw NullPointerException("Session is null. frag: ${fragment.javaClass.simpleName} with session id $sessionId")
                }
                val journey = session.first
                journey.viewModelClass?.let {vmClass ->
                    var sharedFrag: Fragment = fragment as Fragment
                    while (sharedFrag.parentFragment != null) {
                        val parent = sharedFrag.parentFragment
                        if (parent != null) {
                            sharedFrag = parent
                        }
                    }
                    // An instance of vmClass already in that store is reused. Otherwise create()
                    // builds one with the no-argument constructor.
                    val provider = ViewModelProviders.of(sharedFrag, instance)
                    @Suppress("UNCHECKED_CAST")
                    val viewModel = provider[vmClass as Class<out TSViewModel<TSJourneyAction>>]
                    // Both links are set on every call, including reuse after recreation, so the
                    // view model and the action always point at each other.
                    viewModel.session = journey
                    journey.viewModel = viewModel

                    // The flag is cleared before onStart, so a fragment recreated with the same id
                    // reuses the view model without a second onStart.
                    if (session.second) {
                        // This is the first attempt to get the viewModel. Trigger the onStart() callback on it.
                        instance.sessions[sessionId] = Pair(session.first, false)
                        viewModel.onStart()
                        journey.viewModelListener.isViewModelReady = true
                    }
                    @Suppress("UNCHECKED_CAST")
                    (fragment as DefaultUIFragment<BaseViewModel>).viewModel = viewModel as BaseViewModel
                } ?: let {
                    throw DefaultUIHandlerUnsupportedException("Couldn't find viewModel class for ${fragment.javaClass.canonicalName}")
                }
            } catch (e: Exception) {
                Timber.e(e, "viewModel() failed. fragment: %s. screen id: $sessionId error: %s. map: %s", fragment.javaClass.simpleName, e.message, instance.sessions.toString())
            }
        }

        fun deinitViewModel(session: TSJourneyAction) {
        }

        fun deinitViewModels(activity: AppCompatActivity) {
            // The run on this activity is over, so the sessions whose screens it shows, or whose
            // fragment is gone, are released here. Not at endSession: a replaced screen stays
            // attached, and can be recreated, after its session ends.
            instance.sessions.values.removeAll { it.first.fragment?.get()?.let { f -> f.activity === activity } ?: true }
            try {
                // ViewModelStore has only clear() for all of its entries, so its private map is
                // reached by reflection to remove selected ones. If these field names are absent,
                // getDeclaredField throws and the catch below logs it.
                val provider = ViewModelProviders.of(activity as FragmentActivity, instance)
                val viewModelStoreField = provider::class.java.getDeclaredField("mViewModelStore")
                viewModelStoreField.isAccessible = true

                val viewModelStore = viewModelStoreField.get(provider) as ViewModelStore

                val mapField = viewModelStore::class.java.getDeclaredField("mMap")
                mapField.isAccessible = true
                // If the stored map is not a HashMap, nothing is removed.
                val map = mapField.get(viewModelStore) as? HashMap<*, *>
                if (map != null) {
                    Timber.d("deinitViewModels() available viewModels for removing: $map")
                    val iterator = map.iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        val canonical: String = (entry.value as ViewModel).javaClass.canonicalName
                        // Only view models whose class name contains this package prefix are
                        // removed. Any others in the activity's store stay.
                        if (canonical.contains("com.ts.sdk.ui")) {
                            Timber.d("deinitViewModels() removing viewModel: ${(entry.value as ViewModel).javaClass.canonicalName}")
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException during the loop.
                            iterator.remove()
                        }
                    }
                }
                mapField.isAccessible = false
                viewModelStoreField.isAccessible = false
            } catch (e: Exception) {
                Timber.e(e, "deinitViewModels() tried removing viewModels but failed.\nsessions: ${instance.sessions.toString()}")
            }
        }
    }
    /**
     * Factory used for every view model this class provides. It needs a public no-argument
     * constructor and wraps any failure in IllegalStateException, keeping the cause.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            return modelClass.getConstructor().newInstance()
        } catch (e: Exception) {
            throw IllegalStateException(String.format("create() Cannot create an instance of %s. Reason: %s.", modelClass, e.message), e)
        }
    }
}
