package com.ts.sdk.ui.controlflow.promise.confirmation

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.ConfirmationInput
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSPromise
import com.ts.sdk.ui.base.mvvm.app
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.InformationViewModel
import com.ts.sdk.ui.uihandler.formatString
import org.json.JSONObject

/**
 * Promise that displays title, description, and one or two user acknowledgement buttons.
 *
 * [ConfirmationViewModel] provides the ability to complete/reject the session via buttons
 * [InformationViewModel] provides the title and content
 *
 *
 * @param title Title to be set for this screen.
 * @param message Message text to be set for this screen.
 * @param positive The label of the positive button
 * @param negative The label of the negative button
 * @param fragmentClass The class to be loaded as the view for this screen.
 * @param viewModelClass The class to be loaded as the view model for this screen.
 */
open class TSConfirmationPromise @JvmOverloads constructor(
    actionContext: PolicyAction?,
    clientContext: MutableMap<String, Any>?,
    val title: String,
    val message: String,
    val positive: String,
    val negative: String = "",
    val type: ConfirmationType,
    fragmentClass: Class<out Fragment> = when (type) {
        /**
         * The default depends on type, which is declared earlier in the list. Any type other than
         * CONFIRMATION or INFORMATION, such as REJECTION, gets the rejection screen.
         */
        ConfirmationType.CONFIRMATION -> DefaultUIScreens.CONFIRMATION.defaultClass
        ConfirmationType.INFORMATION -> DefaultUIScreens.INFORMATION.defaultClass
        else -> DefaultUIScreens.REJECTION.defaultClass
    },
    viewModelClass: Class<out InformationViewModel> = TSConfirmationViewModel::class.java
): TSPromise<ConfirmationInput, Void>(fragmentClass, viewModelClass, actionContext, clientContext)
{
    companion object {
        /**
         * Rejection screen promise.
         *
         * @param title Rejection message title (optional) - if no ClientCustomConfirmation is provided, one must be returned from the server
         * @param message Rejection message content (optional) - if no ClientCustomConfirmation is provided, one must be returned from the server
         * @param positive CTA label (optional) - if no ClientCustomConfirmation is provided, one must be returned from the server
         */
        fun rejection(actionContext: PolicyAction?, clientContext: MutableMap<String, Any>?, title: String?, message: String?, positive: String?, data: JSONObject?): PromiseFuture<ConfirmationInput, Void> {
            // When the title, message and CTA are all supplied, they are shown as given and the
            // reason in data is not read.
            if (title != null && title != null && message != null && positive != null) {
                return TSConfirmationPromise(actionContext, clientContext, title, message, positive, type = ConfirmationType.REJECTION)
            }
            val app = this.app
            // Default string resources per rejection reason type
            val defaultMap = mapOf(
                "feature_not_supported" to Triple(R.string.ts_promise_rejection_feature_not_supported_title, R.string.ts_promise_rejection_feature_not_supported_content, R.string.ts_promise_rejection_feature_not_supported_cta),
                "policy" to Triple(R.string.ts_promise_rejection_policy_title, R.string.ts_promise_rejection_policy_content, R.string.ts_promise_rejection_policy_cta),
                "cannot_consume_ticket" to Triple(R.string.ts_promise_rejection_cannot_consume_ticket_title, R.string.ts_promise_rejection_cannot_consume_ticket_content, R.string.ts_promise_rejection_cannot_consume_ticket_cta),
                "authenticator_fatal_error" to Triple(R.string.ts_promise_rejection_authenticator_fatal_error_title, R.string.ts_promise_rejection_authenticator_fatal_error_content, R.string.ts_promise_rejection_authenticator_fatal_error_cta),
            )

            // This is null when data or its "reason" object is missing. If "type" is absent,
            // optString gives "", which matches no key below and ends as a cancelled result.
            val reasonType = data?.optJSONObject("reason")?.optString("type")

            val rejection = when(reasonType) {
                "locked" -> {
                    // A lock_type other than device, application or user gives null, so the future
                    // completes with -1 and no screen is shown.
                    when (data?.optJSONObject("reason")?.optJSONObject("data")?.optString("lock_type")) {
                        "device" -> Triple(R.string.ts_promise_rejection_locked_device_title, R.string.ts_promise_rejection_locked_device_content, R.string.ts_promise_rejection_locked_device_cta)
                        "application" -> Triple(R.string.ts_promise_rejection_locked_application_title, R.string.ts_promise_rejection_locked_application_content, R.string.ts_promise_rejection_locked_application_cta)
                        "user" -> Triple(R.string.ts_promise_rejection_locked_user_title, R.string.ts_promise_rejection_locked_user_content, R.string.ts_promise_rejection_locked_user_cta)
                        else -> null
                    }
                }
                "username_already_exists" -> {
                    // This case returns at once and skips the shared resolution below, because its
                    // content is a format string that takes the username.
                    val titleFormat = app.formatString(actionContext?.uiContext, app.resources.getResourceEntryName(R.string.ts_promise_rejection_username_already_exists_title))
                    val contentFormat = app.formatString(actionContext?.uiContext, app.resources.getResourceEntryName(R.string.ts_promise_rejection_username_already_exists_content))
                    // This is "" when "username" is missing, and null when data or its nested
                    // objects are missing.
                    val username = data?.optJSONObject("reason")?.optJSONObject("data")?.optString("username")
                    return TSConfirmationPromise(actionContext, clientContext, titleFormat, app.formatString(actionContext?.uiContext, app.resources.getResourceEntryName(R.string.ts_promise_rejection_username_already_exists_content), username.orEmpty()), app.formatString(actionContext?.uiContext, app.resources.getResourceEntryName(R.string.ts_promise_rejection_username_already_exists_cta)), type = ConfirmationType.REJECTION)
                }
                 else -> defaultMap[reasonType]
            }

            // With a uiContext, each string id is resolved through formatString before the screen
            // is built.
            actionContext?.uiContext?.let { uiContext ->
                rejection?.let { rejection ->
                    return TSConfirmationPromise(actionContext, clientContext, app.formatString(uiContext, rejection.first), app.formatString(uiContext, rejection.second), app.formatString(uiContext, rejection.third), type = ConfirmationType.REJECTION)
                }
            }

            // Without a uiContext, the resource entry names are passed, not the localized text.
            // For example, the policy title becomes "ts_promise_rejection_policy_title".
            return rejection?.let {
                TSConfirmationPromise(actionContext, clientContext, app.resources.getResourceEntryName(rejection.first), app.resources.getResourceEntryName(rejection.second), app.resources.getResourceEntryName(rejection.third), type = ConfirmationType.REJECTION)
            } ?: PromiseFuture<ConfirmationInput, Void>().apply {
                // No known reason: complete as cancelled
                complete(ConfirmationInput.create(-1))
            }
        }
    }
}
