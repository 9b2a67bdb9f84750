package com.ts.sharedui.arch

import android.content.Intent
import android.net.Uri
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl
import com.ts.mobile.sdk.util.ObservableFuture
import timber.log.Timber

/**
 * Abstract class providing an implementation to handle universal links.
 *
 * DefaultUI provides a default deeplink provider based on Firebase Dynamic Links:
 * https://firebase.google.com/docs/dynamic-links
 *
 * The UniversalActivity obtains the link of a firebase dynamic link and uses DefaultUIDeeplinkActivity to report success or failure.
 */
abstract class DefaultUIUniversalActivity : DefaultUIDeeplinkActivity() {

    // Override onCreateAndInitialize to add Firebase initialization.
    override fun onCreateAndInitialize(intent: Intent?): Boolean {
        // Base initialization runs before link handling, and its result is returned unchanged.
        val ret = super.onCreateAndInitialize(intent)
        initFirebaseLink()
        return ret
    }

    /**
     * Initialize Firebase Dynamic Links with onSuccess and onFailure listeners.
     *
     * A success with a link forwards it to [onNewFirebaseLink]; a success without a link is only logged.
     * A failure is forwarded to [onFirebaseLinkFailure].
     */
    private fun initFirebaseLink() {
        // The listeners are scoped to this activity, so they are dropped when it stops instead of
        // firing on a stopped screen.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener(this@DefaultUIUniversalActivity) { pendingDynamicLinkData: PendingDynamicLinkData? ->
                if (pendingDynamicLinkData != null && pendingDynamicLinkData.link != null) {
                    // Non-null assertion is needed because the property is not smart-cast after
                    // the check.
                    onNewFirebaseLink(pendingDynamicLinkData.link!!)
                } else {
                    Timber.w("No URI provided")
                }
            }
            .addOnFailureListener(this) {
                onFirebaseLinkFailure(it)
            }
    }

    /**
     * Called every time a new deep link is encountered based on the [Uri]).
     *
     * @param link - the uri from the deep link
     */
    open fun onNewFirebaseLink(link: Uri) {
        val uri = link.toString()
        Timber.i("onNewFirebaseLink: uri: $uri")

        // Previous state is cleared before the link is applied. A rejected clear still continues
        // to initialization.
        DefaultUIInit.withClear(application)
            .addListener(object : ObservableFuture.Listener<Boolean, AuthenticationError> {
                // A null result from initializeAndSave reports the link as failed.
                override fun onComplete(result: Boolean?) {
                    // initialize and save
                    DefaultUIInit.initializeAndSave(application, uri)
                        ?.addListener(object : ObservableFuture.Listener<Boolean, AuthenticationError> {
                            override fun onComplete(result: Boolean?) {
                                initializeSuccess(intent)
                            }

                            override fun onReject(e: AuthenticationError) {
                                Timber.e("onNewFirebaseLink()#onReject() failed due to '${e.errorCode}' because '${e.message}'\ndata:${e.data}")
                                initializeFailed(e)
                            }

                        })
                        ?: run {
                            Timber.e("onNewFirebaseLink() failed to create scheme from JSON.\n$uri")
                            initializeFailed(AuthenticationErrorImpl(AuthenticationErrorCode.InvalidInput, "failed to create scheme"))
                        }

                }

                // Treating a failed clear as complete lets the link be used anyway.
                override fun onReject(error: AuthenticationError?) {
                    // Can be ignored
                    onComplete(true)
                }
            })

    }

    /**
     * Called every time a new deep link is encountered but fails to be used as it was incorrect or invalid.
     *
     * @param e the exception from the failed listener
     */
    open fun onFirebaseLinkFailure(e: Exception) {
        Timber.e(e, "onFirebaseLinkFailure() failed to create scheme.")
    }



}
