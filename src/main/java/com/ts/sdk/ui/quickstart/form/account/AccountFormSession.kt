/*
 * Connects the SDK's form callbacks to AccountFormViewModel. startSession, onContinue and onError
 * each pass a JSON payload to the view model's onNewJson, which rebuilds the displayed table.
 * promiseFormInput creates the PromiseFuture that the view model completes when the user picks an
 * item or cancels. If no promise has been requested yet, promisePositive is null and the view
 * model's completion calls do nothing.
 */
package com.ts.sdk.ui.quickstart.form.account

import com.ts.mobile.sdk.FormInput
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.UIFormSession
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSJourneyAction
import com.ts.sdk.ui.base.mvvm.TSSession
import com.ts.sdk.ui.base.utils.PromiseFutureDelegate
import org.json.JSONObject

class AccountFormSession(
    private val formId: String,
    private var originalPayload: JSONObject
) : TSSession(AccountFormFragment::class.java, AccountFormViewModel::class.java), UIFormSession {

    override val viewModelListener: ViewModelInitializeListener<AccountFormViewModel> = ViewModelInitializeListener(this as TSJourneyAction)

    /**
     * Holds the promise from promiseFormInput; AccountFormViewModel reads it through session and
     * completes it with a submission or a cancellation.
     */
    var promisePositive: PromiseFuture<FormInput, Void>? by PromiseFutureDelegate<FormInput, Void>()

    override fun startSession(clientContext: Map<String, Any?>?, actionContext: PolicyAction?) {
        super.startSession(clientContext, actionContext)
        // The constructor payload is shown first and is not marked as an error.
        viewModelListener.runInViewModel { it.onNewJson(originalPayload, false) }
    }

    override fun onContinue(payload: JSONObject?) {
        // A null payload is ignored, so the table shown before stays unchanged.
        payload?.let {
            viewModelListener.runInViewModel { it.onNewJson(payload, false) }
        }
    }

    override fun onError(payload: JSONObject?) {
        payload?.let {
            viewModelListener.runInViewModel { it.onNewJson(payload, true) }
        }
    }

    override fun promiseFormInput(): PromiseFuture<FormInput, Void> {
        // Each call replaces the stored promise, so only the most recent one can still be
        // completed from the view model.
        return PromiseFuture<FormInput, Void>().also { promisePositive = it }
    }
}
