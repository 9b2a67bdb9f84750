/*
 * Hosts the UI handler's fragments and dialogs in one activity whose layout is built lazily on the
 * first hosting request, or on recreation. newInstance builds the intent and also starts the
 * activity in a new task kept out of recents. Fragment requests go through FragmentCommitManager
 * into the fragment container, and adding or replacing a fragment makes that container visible
 * over an opaque background. Back presses are first offered to the hosting context for the current
 * TSView fragment, and removing all fragments finishes the activity.
 */
package com.ts.sdk.ui.uihandler

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.FragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.utils.getColorAttr
import com.ts.sdk.ui.base.utils.getColorHex

import timber.log.Timber

open class DefaultUIHandlerActivity : AppCompatActivity(),
        DefaultUIHandlerFragmentTransactionListener {

    companion object {
        /**
         * Starting here is a side effect of building the intent; NEW_TASK is needed because
         * callers such as ActivityCreationListener pass an Application rather than an activity
         * context.
         */
        fun newInstance(context: Context): Intent = Intent(context, DefaultUIHandlerActivity::class.java).apply { 
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(this)
        }
    }

    /**
     * Created on first use and bound to this activity; add and replace set the container id on it
     * before each commit.
     */
    val fcm: FragmentCommitManager by lazy { FragmentCommitManager(this) }

    /**
     * Guards loadLazyUI so setContentView and the view lookups run once per activity instance.
     */
    private var wasUiSet: Boolean = false

    // ui elements
    protected lateinit var vgProgressBar: ViewGroup
    /**
     * Both views are assigned only in loadLazyUI; reading them before it has run throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var vgFragments: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initOnCreate(savedInstanceState)
    }

    /**
     * The persistable-state variant runs the same setup so both creation paths behave alike.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        initOnCreate(savedInstanceState)
    }

    private fun initOnCreate(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // The layout is built here only on recreation; a fresh start leaves the window without
        // content until the first hosting request arrives.
        savedInstanceState?.let { _ ->
            Timber.d("onCreateView() Showing UI after recreation")
            loadLazyUI()
            // The container becomes visible if any restored fragment is not a dialog; restored
            // dialogs alone leave it hidden.
            fcm.findFragments().forEach { fragment ->
                if (fragment !is DialogFragment) {
                    Timber.d("onCreateView() displaying container view for fragments")
                    vgFragments.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun loadLazyUI() {
        // do not set the UI again if it is already initialized
        if (wasUiSet) return
        wasUiSet = true

        setContentView(R.layout.ts_uihandler_activity)
        vgFragments = findViewById(R.id.ts_uihandler_activity_container_fragment)
        vgProgressBar = findViewById(R.id.ts_uihandler_activity_container_pb)

        // Status bar colouring needs API 21 or higher, which is what SDK_INT greater than
        // KITKAT_WATCH (20) checks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //noinspection ResourceType
            window.statusBarColor = getColorAttr(R.attr.colorPrimaryDark)
        }
    }

    private fun showUI() {
        // When the container is already showing nothing changes; otherwise the window gets an
        // opaque background and the translucent bar flags are dropped.
        if (!vgFragments.isShown) {
            val backgroundColor = getColorHex(R.color.ts_screen_background)
            window.setBackgroundDrawable(ColorDrawable(backgroundColor))
            vgFragments.visibility = View.VISIBLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onBackPressed() {
        val currentFragment: Fragment? = fcm.findCurrentFragment()

        // send notification to view for interception
        if (currentFragment is TSView && DefaultUIHandlerHostingContext.reportNavigationButtonClicked(currentFragment)) {
            return
        }

        super.onBackPressed()
    }

    override fun requestActivityIndicator(showActivityIndicator: Boolean, uiContext: UIContext?) {
        loadLazyUI()

        Timber.i("requestActivityIndicator() with showActivityIndicator '%s' called", showActivityIndicator)
        // GONE rather than INVISIBLE, so a hidden indicator takes no layout space.
        vgProgressBar.visibility = if (showActivityIndicator) View.VISIBLE else View.GONE
    }

    override fun requestAddDialogFragment(dialogFragment: DialogFragment) {
        loadLazyUI()

        Timber.i("requestAddDialogFragment() with dialogFragment '%s' called",
                dialogFragment::class.java.simpleName)
        fcm.addDialog(dialogFragment)
    }

    override fun requestRemoveDialogFragment(dialogFragment: DialogFragment) {
        loadLazyUI()

        Timber.i("requestRemoveDialogFragment() with dialogFragment '%s' called",
                dialogFragment::class.java.simpleName)
        fcm.remove(dialogFragment)
    }

    override fun requestReplaceFragment(fragment: Fragment) {
        loadLazyUI()

        Timber.i("requestAddFragment() with fragment '%s' called",
                fragment::class.java.simpleName)
        // The container id is set before each replace or add so the commit manager targets
        // vgFragments.
        fcm.setId(vgFragments.id)
                .replace(fragment)

        showUI()
    }

    override fun requestAddFragment(fragment: Fragment) {
        loadLazyUI()

        Timber.i("requestAddFragment() with fragment '%s' called",
                fragment::class.java.simpleName)
        fcm.setId(vgFragments.id)
                .add(fragment)

        showUI()
    }

    /**
     * No loadLazyUI here, since removal touches no views and goes straight to the commit manager.
     */
    override fun requestRemoveFragment(fragment: Fragment) {
        Timber.i("requestRemoveFragment() called with %s", fragment::class.java.simpleName)
        fcm.remove(fragment)
    }

    override fun requestRemoveAllFragments() {
        // Finishing the activity drops every hosted fragment at once instead of removing each one.
        Timber.i("requestRemoveAllFragments() calling finish")
        finish()
    }

    override fun onCreateThumbnail(outBitmap: Bitmap?, canvas: Canvas?): Boolean {
        return super.onCreateThumbnail(outBitmap, canvas)
    }
}
