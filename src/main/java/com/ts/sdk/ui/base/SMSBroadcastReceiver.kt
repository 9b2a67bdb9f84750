/*
 * Handles SMS Retriever broadcasts for the SMS user consent flow. On a successful status it
 * launches the consent screen from providedFragment, then notifies successListener. A timeout, any
 * other status or any other action notifies failureListener with "timeout" or "unknown". The
 * listeners and the fragment are plain properties set by the owner, and any left null is skipped.
 */
package com.ts.sdk.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import timber.log.Timber

class SMSBroadcastReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Request code for the consent screen; the fragment's onActivityResult receives the user's
         * choice under it.
         */
        const val SMS_CONSENT_REQUEST = 5320
    }

    var failureListener: ((reason: String) -> Unit)? = null
    var successListener: ((intent: Intent) -> Unit)? = null
    var providedFragment: Fragment? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
            val extras = intent.extras;
            Timber.i("onReceive: extras: $extras")
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
            when (status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get consent intent
                    val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                    // If providedFragment is null no consent screen opens, yet successListener
                    // still runs.
                    providedFragment?.startActivityForResult(consentIntent, SMS_CONSENT_REQUEST)
                    Timber.i("onReceive: consent sent")
                    // Receives the broadcast intent, not the consent result, which arrives later
                    // through onActivityResult.
                    successListener?.invoke(intent)
                }
                CommonStatusCodes.TIMEOUT -> failureListener?.invoke("timeout")
                else -> {
                    Timber.w("onReceive: unknown status ode: ${status.statusCode} with message ${status.statusMessage}")
                    failureListener?.invoke("unknown")
                }
            }
        } else {
            Timber.w("onReceive: unknown intent: $intent")
            failureListener?.invoke("unknown")
        }
    }
}
