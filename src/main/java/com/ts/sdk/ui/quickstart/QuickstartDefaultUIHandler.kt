/*
 * Chooses which form session serves a form: payloads that isAccountForm recognises get an
 * AccountFormSession, and all other payloads go to the inherited DefaultUIHandler behaviour.
 */
package com.ts.sdk.ui.quickstart

import android.app.Application
import com.ts.mobile.sdk.UIFormSession
import com.ts.sdk.ui.quickstart.form.account.AccountFormSession
import com.ts.sdk.ui.uihandler.DefaultUIHandler
import org.json.JSONObject
import timber.log.Timber

class QuickstartDefaultUIHandler(
    app: Application
) : DefaultUIHandler(app) {

    /**
     * A null result can only come from the superclass path for non-account forms.
     */
    override fun createFormSession(formId: String, payload: JSONObject): UIFormSession? {
        return if (isAccountForm(payload)) {
            Timber.i("createFormSession: with Account")
            AccountFormSession(formId, payload)
        } else {
            super.createFormSession(formId, payload)
        }
    }
}
