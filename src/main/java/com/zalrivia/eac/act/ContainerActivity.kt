/*
 * Hosts the app's screens in one activity. A companion launcher starts it only while no instance
 * is alive, optionally passing a deep link URL, and finishes the caller. On creation it fills a
 * process-wide client context map so the UI handler presents fragments through this activity. A
 * new instance then shows the enrollment or bound-user screen, based on the view model's bound
 * users. It requests permissions unless the intent is handled as an approval. The permission
 * result either reveals the QR scanner on the current fragment or shows a snackbar whose cancel
 * action finishes the activity.
 */
package com.zalrivia.eac.act

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.zalrivia.eac.R
import com.zalrivia.eac.bound.BoundUserFragment
import com.zalrivia.eac.enroll.EnrollIntroFragment
import com.zalrivia.eac.frag.BaseQrViewFragment
import com.ts.exampleapp.arch.EACViewModel
import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.base.utils.getColorHex
import com.ts.sdk.ui.uihandler.DefaultUIHandlerFragmentTransactionListener
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sharedui.arch.DefaultUIContainerActivity

import timber.log.Timber

open class ContainerActivity : DefaultUIContainerActivity() {

    companion object {
        /**
         * Set to true before launching and cleared only in onDestroy; while it is true,
         * startActivity does nothing.
         */
        var isAlive = false
        const val ARG_DEEPLINK_URL = "deeplink"

        /**
         * Held in the companion, so every instance, the view model and the UI handler share the
         * same entries for the life of the process.
         */
        private val _clientContext: MutableMap<String, Any> = mutableMapOf()

        /**
         * When an instance is already alive, this returns early and the calling activity is not
         * finished.
         */
        fun startActivity(context: Activity, url: String? = null) {
            if (isAlive) {
                Timber.d("startActivity: already alive")
                return
            }
            isAlive = true
            Timber.d("startActivity: creating with intent")
            val intent = Intent(context, ContainerActivity::class.java).apply {
                url?.also {
                    putExtra(ARG_DEEPLINK_URL, it)
                }
            }
            context.startActivity(intent)
            context.finish()
        }
    }

    override val clientContext get() = _clientContext
    /**
     * Built lazily on first access from this activity and the shared map.
     */
    override val viewModel: EACViewModel by lazy {
        EACViewModel.instance(this, clientContext)
    }
    /**
     * Must first be read after setContentView has run in onCreateActivity.
     */
    val rootView: View by lazy { findViewById<View>(R.id.rootView) }
    private var snackbar: Snackbar? = null

    override fun getRootViewId() = rootView.id

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // Makes the window resize when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.main_activity)
        // Runs before super.onCreateActivity, so the map already holds these entries when the base
        // setup runs.
        DefaultUIHandlerHostingContext.modifyClientContextForPresentingFragments(
            clientContext,
            this as DefaultUIHandlerFragmentTransactionListener,
            this as AppCompatActivity
        )

        super.onCreateActivity(savedInstanceState)
        val backgroundColorHex = getColorHex(R.color.ts_screen_background)
        window.setBackgroundDrawable(ColorDrawable(backgroundColorHex))
    }

    override fun onCreateNewInstance() {
        // With no bound users the enrollment screen is shown, otherwise the bound user screen
        // (bound_user_screen: QR login scanner, TOTP and the menu).
        if (viewModel.boundUsersList.isEmpty()) {
            switchFragment(EnrollIntroFragment())
        } else {
            switchFragment(BoundUserFragment())
        }
        // tryToApprove returns true when it handles the intent, and permissions are requested only
        // when it does not.
        if (!tryToApprove(intent)) {
            permissionManager.requestPermissions()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resetting the flag lets the next startActivity call launch a new instance.
        isAlive = false
    }

    fun switchFragment(fragment: Fragment) {
        switchScreen(fragment)
    }

    /**
     * The UI context is ignored; only the show or hide flag is used.
     */
    override fun requestActivityIndicator(showActivityIndicator: Boolean, uiContext: UIContext?) {
        requestActivityIndicator(showActivityIndicator)
    }

    fun requestActivityIndicator(showActivityIndicator: Boolean) {
        Timber.d("requestActivityIndicator() with ts_ic_visibility_show '%s' called", showActivityIndicator)
        if (showActivityIndicator) {
            // VISIBLE is set only when pbView is not already shown; isShown is also false when an
            // ancestor is hidden.
            if (!findViewById<FrameLayout>(R.id.pbView)!!.isShown) {
                findViewById<FrameLayout>(R.id.pbView)!!.visibility = View.VISIBLE
            }
        } else {
            findViewById<FrameLayout>(R.id.pbView)!!.visibility = View.GONE
        }
    }

    override fun requestRemoveAllFragments() {
        super.requestRemoveAllFragments()
    }

    override fun onPermissionResult(newPermissions: List<String>, deniedPermissions: List<String>) {
        // Only a newly granted CAMERA opens the scanner; any other result takes the snackbar
        // branch, even if other permissions were granted.
        if (newPermissions.contains(Manifest.permission.CAMERA)) {
            showQrScannerView()
        } else {
            // Kept in a field so that showQrScannerView can dismiss it later.
            snackbar = Snackbar.make(rootView, R.string.ts_authenticator_otp_error_qr_permission, Snackbar.LENGTH_LONG)
            snackbar!!.apply {
                setAction(R.string.ts_gen_cancel) {
                    finish()
                }
                // Lets the long permission message wrap to up to five lines.
                view.findViewById<TextView>(R.id.snackbar_text).maxLines = 5
            }.show()
        }
    }

    fun showQrScannerView() {
        snackbar?.dismiss()
        // Does nothing unless the current fragment is a BaseQrViewFragment.
        val fragment = fcm.findCurrentFragment()
        if (fragment is BaseQrViewFragment) {
            fragment.showQrScannerView()
        }
    }
}
