package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.ts.mobile.sdk.OtpFormat
import com.ts.mobile.sdk.OtpFormatNumeric
import com.ts.sdk.ui.base.SMSBroadcastReceiver
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.utils.extractOtpCode
import com.ts.sdk.ui.base.utils.getRunningActivity

import timber.log.Timber

/**
 * Registers an SMS receiver and starts a user consent request on ON_RESUME, and unregisters on
 * ON_PAUSE, once withLifecycle has attached it to a lifecycle.
 */
class TSSMSCodeHandler<F, VM> (val fragment: F) : LifecycleObserver where F: Fragment, F: TSFragment<VM>, VM : TSViewModel<*>, VM: ISMSCodeViewModel {

    private var br: SMSBroadcastReceiver? = null
    private var lifecycle: Lifecycle? = null

    /**
     * returns the view model
     */
    val viewModel: VM
        get() = fragment.viewModel

    /**
     * handles the result of the SMS user consent request: provides the received message and,
     * if an otp code can be extracted from it, the otp code to the view model
     *
     * @param requestCode must be the SMS consent request code ([SMSBroadcastReceiver.SMS_CONSENT_REQUEST]),
     * otherwise it is ignored
     *
     * @param resultCode only [Activity.RESULT_OK] is handled
     *
     * @param data the intent holding the SMS message
     *
     * @param format the otp format; a numeric format provides the expected otp length
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, format: OtpFormat?) {
        Timber.i("onActivityResult: called with rc $requestCode and data $data")

        // verify if the defined request code is of the SMS Retriever and the result
        // is successfully.
        if (requestCode == SMSBroadcastReceiver.SMS_CONSENT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {

            // extract the sms message (should be always present, but we verify anyway)
            data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)?.let { message ->

                // provide the sms whole message
                viewModel.onNewSms(message)

                // extract the otp code, using the otp length in case one has been defined
                extractOtpCode(message, (format as? OtpFormatNumeric)?.otpLength)?.let { otpCode ->
                    viewModel.onNewSmsOtpCode(otpCode)
                }
            }
        }
    }

    @Suppress("UNUSED")
    fun withLifecycle(lifecycle: Lifecycle) {
        // Adding an observer to a lifecycle that is already resumed delivers ON_RESUME at once, so
        // register can run inside this call.
        lifecycle.addObserver(this@TSSMSCodeHandler)
        this.lifecycle = lifecycle
    }

    /**
     * this will register the [SMSBroadcastReceiver] to retrieve the sms code automatically
     *
     * @see SMSBroadcastReceiver
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun register() {
        // retrieve the running activity, if not possible returns
        val activity = fragment.activity ?: getRunningActivity() ?: run {
            // Without an activity, neither the receiver nor the consent request is started.
            Timber.e("register() activity is null but resumed?")
            return
        }

        // instantiate receiver
        val br = SMSBroadcastReceiver().apply {
            providedFragment = fragment
            failureListener = {
                Timber.w("register: failed with $it")
            }
        }

        // The receiver is registered before the consent request starts, so a broadcast caused by
        // that request finds a receiver.
        activity.registerReceiver(br, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null)
        // This instance is kept so that unregister removes the same receiver.
        this.br = br

        // start the SMS user consent request without a sender filter
        SmsRetriever.getClient(activity).startSmsUserConsent(null)
            .addOnSuccessListener {
                Timber.d("register#startSmsUserConsent started")
            }
            .addOnFailureListener {
                // Failures are only logged and there is no retry; the receiver stays registered
                // until pause.
                Timber.e(it, "register#startSmsUserConsent failed! reason: ${it.message}")
            }
    }

    /**
     * this will unregister the [SMSBroadcastReceiver]
     *
     * @see SMSBroadcastReceiver
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unregister () {
        // Falls back to the running activity when the fragment has none; if both are null, nothing
        // is unregistered and the reference is kept.
        unregister(fragment.activity ?: getRunningActivity())
    }

    fun unregister (currentActivity: Activity?) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered
        // with that context; it is logged here, and br then stays set.
        try {
            if (this.br != null && br != null && currentActivity != null) {
                currentActivity.unregisterReceiver(br)
                // Cleared only after a successful unregister, so later calls do nothing.
                this.br = null
                Timber.d("unregister: called")
            }
        } catch (e: Exception) {
            Timber.e(e, "unregister: failed. error: ${e.message}")
        }
    }
}
