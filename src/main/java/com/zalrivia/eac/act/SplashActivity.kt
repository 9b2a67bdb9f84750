/*
 * Shows a branded splash screen while initialization runs, then hands off to ContainerActivity.
 * After the base class's onCreateAndInitialize, a 2000 ms timer is scheduled and the branding is
 * applied. The timer, an incoming link, and initialization success or failure each call
 * startNextActivity. Whichever comes first launches the container, and ContainerActivity's isAlive
 * guard turns later calls into no-ops. A link stores its URL before launching, so the URL travels
 * as the deep link extra. onDestroy drops any pending timer.
 */
package com.zalrivia.eac.act

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.zalrivia.eac.R
import com.zalrivia.eac.SplashUIApplier
import com.zalrivia.eac.customs.AuthClientUIHandler
import com.zalrivia.eac.customs.TransmitInit
import com.ts.exampleapp.arch.EACViewModel
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sharedui.arch.DefaultUIInit
import com.ts.sharedui.arch.DefaultUIUniversalActivity

import timber.log.Timber

class SplashActivity : DefaultUIUniversalActivity() {

    override val initializeSchemePrefix: String = "v1initialize"

    override fun onCreateAndInitialize(intent: Intent?): Boolean {
        val toCreateNewInstance = super.onCreateAndInitialize(intent)

        scheduleSplashScreen()
        setBrandingDetails()
        return toCreateNewInstance
    }

    /**
     * Built with a fresh empty map, not the client context map that ContainerActivity shares.
     */
    val viewModel: EACViewModel by lazy {
        EACViewModel.instance(this, mutableMapOf())
    }

    override var defaultLayout = R.layout.splash_screen

    /**
     * Stays null until onNewFirebaseLink runs; launches triggered by the timer or by
     * initialization before that carry no deep link.
     */
    private var url: String? = null

    private val handler = Handler(Looper.getMainLooper())

    private fun scheduleSplashScreen() {
        // The handler is bound to the main looper, so the launch runs on the UI thread.
        handler.postDelayed({
            Timber.d("scheduleSplashScreen: startNextActivity")
            startNextActivity()
        }, splashScreenDuration)
    }

    private val splashScreenDuration: Long
        get() {
            return 2000L
        }

    private fun startNextActivity() {
        ContainerActivity.startActivity(this, url)
    }

    private fun setBrandingDetails() {
        SplashUIApplier().applyScreen(this)
    }

    override fun onDestroy() {
        // Clearing every queued callback stops the delayed launch from firing after this activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onNewFirebaseLink(link: Uri) {
        url = link.toString()
        Timber.i("onNewFirebaseLink: startNextActivity")
        startNextActivity()
    }

    override fun initializeFailed(e: AuthenticationError, payload: Intent) {
        Timber.w("initializeFailed: failed with message: ${e.message}/${e.errorCode}. payload: $payload")
        // A failed initialization still proceeds to the container screen.
        startNextActivity()
    }

    override fun initializeSuccess(payload: Intent) {
        Timber.i("initializeSuccess: startNextActivity")
        startNextActivity()
    }

    /**
     * The regular initialization path, used when no scheme link supplies options.
     */
    override fun initializePromise(): PromiseFuture<Boolean, AuthenticationError>? = TransmitInit.init(application)

    /**
     * Saves the connection of an initialize link where [initializePromise] restores it from.
     */
    override fun initializeWithSchemePromise(options: String): PromiseFuture<Boolean, AuthenticationError>? =
        DefaultUIInit.initializeAndSave(application, options, AuthClientUIHandler(application), TransmitInit.getPref(application))

    override val allowSkippingUI: Boolean
        get() = false

    interface UIApplierInterface {
        fun applyScreen(activity: SplashActivity)
    }
}
