/*
 * Customizes the SDK's default UI handler in two places. TOTP session creation switches to an
 * offline session when a challenge has been stored in the companion beforehand, and it uses that
 * challenge up. JSON data from a policy is first checked as provision config, and that case is
 * answered directly, while anything else goes to the default handler.
 */
package com.zalrivia.eac.customs

import android.app.Application
import com.zalrivia.eac.MainApp
import com.zalrivia.eac.login.OfflineTotpGenerationSession
import com.ts.mobile.sdk.JsonDataProcessingResult
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.UITotpGenerationSession
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationSession
import com.ts.sdk.ui.uihandler.DefaultUIHandler
import com.ts.sharedui.provision.ProvisionJsonData
import org.json.JSONObject

class AuthClientUIHandler(app: Application) : DefaultUIHandler(app) {
    override fun createTotpGenerationSession(userId: String, generatorName: String?): UITotpGenerationSession {
        return if (offlineTotpChallenge.isNotEmpty()) {
            // Clearing the challenge after use means only the next session is offline. Later calls
            // get the standard session until a new challenge is set.
            OfflineTotpGenerationSession(offlineTotpChallenge).also { offlineTotpChallenge = "" }
        } else {
            TSTotpGenerationSession()
        }
    }

    override fun processJsonData(
        jsonData: JSONObject,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ): PromiseFuture<JsonDataProcessingResult, Void> {
        // Special handling for provision config updates.
        // The client context records whether the policy should be restarted in background,
        // which is the case when critical auth server settings were updated.
        val provisionContext = ProvisionJsonData.promise(jsonData, app, TransmitInit.getPref(MainApp.instance))
        if (provisionContext.isProvision) {
            // When the client context is null, the flag is not recorded at all.
            clientContext?.put(SHOULD_RESTART_IN_BACKGROUND, provisionContext.authServerCriticalUpdated)

            val result = PromiseFuture<JsonDataProcessingResult, Void>()
            // The future is completed at once. It is true only when the config contains auth
            // server settings and none of them changed critically, so a critical update gives
            // false.
            result.complete(JsonDataProcessingResult.create(provisionContext.containsAuthServer && !provisionContext.authServerCriticalUpdated))
            return result
        }

        return super.processJsonData(jsonData, actionContext, clientContext)
    }

    companion object {
        const val SHOULD_RESTART_IN_BACKGROUND = "restartPolicyInBackground"
        /**
         * This value is shared across the process, and an empty string means no offline challenge
         * is pending.
         */
        var offlineTotpChallenge = ""
    }
}
