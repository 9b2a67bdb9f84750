/*
 * On each fragment creation, attaches a view model through ScreensBuilder.initViewModel when the
 * fragment is a DefaultUIFragment. Other fragments are only logged.
 */
package com.ts.sdk.ui.uihandler.inner

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.ts.sdk.ui.uihandler.DefaultUIFragment

import timber.log.Timber

class FragmentLifecycleManager: FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentCreated(fm: FragmentManager, fragment: Fragment, savedInstanceState: Bundle?) {
        super.onFragmentCreated(fm, fragment, savedInstanceState)
        Timber.d("onFragmentCreated %s, bundle exists: %s", fragment.javaClass.simpleName, savedInstanceState != null)
        // Fragments recreated from saved state take this path as well.
        if (fragment is DefaultUIFragment<*>) {
            ScreensBuilder.initViewModel(fragment)
        }
    }
}
