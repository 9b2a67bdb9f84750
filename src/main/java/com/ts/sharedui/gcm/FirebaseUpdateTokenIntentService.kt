/*
 * Fetches the Firebase instance ID token and passes non-blank tokens to TransmitSDK as the push
 * token, but only while Google Play services report SUCCESS. newInstance starts the service;
 * onHandleIntent checks availability again and calls updateToken(Looper) with the main looper. Its
 * completion listener posts to a Handler on that looper, so updateToken(String) reaches the SDK on
 * the main thread. Each step catches and logs exceptions instead of throwing them.
 */
package com.ts.sharedui.gcm

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.MainThread
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.ts.mobile.sdk.TransmitSDK
import timber.log.Timber

/**
 * Fetches the Firebase push token and hands it to the SDK.
 */
class FirebaseUpdateTokenIntentService : IntentService {

    /**
     * The platform creates services through the no-argument constructor; the name given here names
     * the IntentService worker thread.
     */
    constructor() : super("AuthControlFCMRegistrationIntentService") {}

    constructor(name: String) : super(name) {}

    override fun onHandleIntent(intent: Intent?) {

        try {
            // Without Play services the intent is dropped and no token is requested.
            if (getHasGooglePlay(this)) {
                // we might be on a background thread
                val mainLooper = mainLooper
                // onHandleIntent runs on a worker thread; the main looper moves the token handoff
                // to the main thread.
                updateToken(mainLooper)
            }
        } catch (e: Exception) {
            Timber.e(e, "onHandleIntent: failed to handle intent due to " + e.message)
        }
    }

    companion object {
        private val TAG = FirebaseUpdateTokenIntentService::class.java.name

        /**
         * Requests the instance ID and passes its token to [updateToken] on the given looper.
         */
        fun updateToken(mainLooper: Looper) {
            try {
                // The request is asynchronous and returns at once, so this try only covers setting
                // up the listeners.
                FirebaseInstanceId.getInstance().instanceId
                        .addOnCompleteListener { task ->
                            try {
                                val handler = Handler(mainLooper)
                                // The completion listener also runs for failed or canceled tasks;
                                // reading task.result then throws, and the inner catch logs it.
                                handler.post {
                                    try {
                                        val token = task.result?.token
                                        updateToken(token)
                                    } catch (e: Exception) {
                                        Timber.e(e, "updateToken: result is null")
                                    }
                                }
                            } catch (e: Exception) {
                                Timber.e(e, "updateToken: Failed to retrieve push token")
                            }
                        }
                        .addOnFailureListener { e ->
                            Timber.e(e, "updateToken: Failed to retrieve push token")
                        }
                        .addOnCanceledListener { Timber.d("updateToken: push token retrieval canceled") }
            } catch (e: Exception) {
                Timber.e(e, "updateToken: failed to fetch instance ID due to " + e.message)
            }

        }

        @MainThread
        fun updateToken(token: String?) {
            var token = token
            if (token != null) {
                // A blank token such as " " is treated like null and is only logged.
                if (token.isBlank()) {
                    token = null
                }
                if (token != null) {
                    try {
                        Timber.d("updateToken: Received new token, updating SDK. token: %s", token)
                        TransmitSDK.getInstance().setPushToken(token)
                    } catch (e: Exception) {
                        Timber.e(e, "updateToken: Could not post token. Reason: " + e.message)
                    }

                    return
                }
            }

            Timber.d("updateToken: Received 'null' for token")

        }

        /**
         * Starts the service rather than returning an instance, and does so only when Play
         * services are available.
         */
        fun newInstance(context: Context) {
            if (getHasGooglePlay(context)) {
                Log.d(TAG, "Google play services are available, trying to get push token")
                context.startService(Intent(context, FirebaseUpdateTokenIntentService::class.java))
            } else {
                Log.w(TAG, "No google play services, push notifications are disabled.")
            }
        }

        /**
         * Any result other than SUCCESS, such as missing or disabled services, yields false.
         */
        fun getHasGooglePlay(context: Context): Boolean {
            return GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        }
    }
}
