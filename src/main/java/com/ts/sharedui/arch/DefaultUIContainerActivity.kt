package com.ts.sharedui.arch

import android.Manifest
import android.content.Intent
import android.os.Bundle

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.ts.sdk.ui.base.FragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.uihandler.DefaultUIHandlerFragmentTransactionListener
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sharedui.gcm.getPayload

import timber.log.Timber

/**
 * Single activity of a Default UI app: it shows the app's screens in one container and hosts the
 * screens the SDK UI handler presents over them, asks for the camera permission and opens the
 * approval of a pushed request.
 */
abstract class DefaultUIContainerActivity : AppCompatActivity(), DefaultUIHandlerFragmentTransactionListener {

    /**
     * Client context of the app's journeys; subclasses register this activity in it as the host of
     * the SDK UI fragments.
     */
    abstract val clientContext: MutableMap<String, Any>
    abstract val viewModel: DefaultUIViewModel

    val fcm: FragmentCommitManager by lazy { FragmentCommitManager(this) }

    /**
     * Kept here, because the permission manager holds its listener only softly.
     */
    private val permissionListener = { granted: List<String>, denied: List<String> -> onPermissionResult(granted, denied) }

    val permissionManager: DefaultUIPermissionManager by lazy {
        DefaultUIPermissionManager(this, arrayOf(Manifest.permission.CAMERA), permissionListener)
    }

    /**
     * The app screen last switched to. SDK UI screens replace it, and it comes back when they are
     * removed.
     */
    private var appScreen: Fragment? = null

    /**
     * Id of the view that holds the screens.
     */
    @IdRes
    abstract fun getRootViewId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateActivity(savedInstanceState)
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            onCreateNewInstance()
        }
    }

    /**
     * Sets up the activity; subclasses set their layout before calling through.
     */
    open fun onCreateActivity(savedInstanceState: Bundle?) {
        fcm.setId(getRootViewId())
    }

    /**
     * Called on a fresh start only, to show the first screen.
     */
    open fun onCreateNewInstance() {
    }

    /**
     * Called once every permission asked for is granted or denied.
     */
    open fun onPermissionResult(newPermissions: List<String>, deniedPermissions: List<String>) {
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        tryToApprove(intent)
    }

    /**
     * Starts the approval of the pushed request carried by [intent], if any.
     *
     * @return true if the intent carried a pushed request
     */
    fun tryToApprove(intent: Intent?): Boolean {
        val payload = intent?.getPayload() ?: return false
        Timber.i("tryToApprove() approving pushed request")
        viewModel.approvalWithPush(payload, activity = this)
        return true
    }

    fun switchScreen(fragment: Fragment) {
        appScreen = fragment
        fcm.setId(getRootViewId()).replace(fragment)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        // the shown screen may handle the back press itself
        val currentFragment = fcm.findCurrentFragment()
        if (currentFragment is TSView && DefaultUIHandlerHostingContext.reportNavigationButtonClicked(currentFragment)) {
            return
        }
        super.onBackPressed()
    }

    override fun requestAddDialogFragment(dialogFragment: DialogFragment) {
        fcm.addDialog(dialogFragment)
    }

    override fun requestRemoveDialogFragment(dialogFragment: DialogFragment) {
        fcm.removeDialog(dialogFragment)
    }

    /**
     * SDK UI screens go over the app screen, which stays alive, hidden, beneath them: shown again,
     * it does not observe its view model anew.
     */
    override fun requestReplaceFragment(fragment: Fragment) {
        val screen = appScreen?.takeIf { it.isAdded } ?: return run { fcm.setId(getRootViewId()).replace(fragment) }
        supportFragmentManager.beginTransaction().apply {
            sdkScreens().forEach { remove(it) }
            hide(screen)
            add(getRootViewId(), fragment, "View")
        }.commitAllowingStateLoss()
    }

    override fun requestAddFragment(fragment: Fragment) {
        fcm.setId(getRootViewId()).add(fragment)
    }

    override fun requestRemoveFragment(fragment: Fragment) {
        fcm.remove(fragment)
    }

    override fun requestRemoveAllFragments() {
        Timber.i("requestRemoveAllFragments() showing the app screen again")
        val screen = appScreen ?: return
        if (!screen.isAdded) {
            fcm.setId(getRootViewId()).replace(screen)
            return
        }
        supportFragmentManager.beginTransaction().apply {
            sdkScreens().forEach { remove(it) }
            show(screen)
        }.commitAllowingStateLoss()
    }

    private fun sdkScreens() = supportFragmentManager.fragments.filter { it.id == getRootViewId() && it !== appScreen }
}
