package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.PolicyAction

/**
 * The kinds of policy action the default UI tells apart: provisioning or generating a TOTP code,
 * an authentication, or any other action.
 */
enum class TSDPolicyAction {
    TOTP_PROVISION,
    TOTP_GENERATION,
    OTHER,
    AUTHENTICATION;

    companion object {
        /**
         * The kind of this action, from its action type. No action, or an action of another type,
         * is [OTHER].
         */
        val PolicyAction?.parsePolicyAction: TSDPolicyAction
            get() = when (this?.actionType) {
                "authentication" -> AUTHENTICATION
                "totp_provision" -> TOTP_PROVISION
                "totp_generation" -> TOTP_GENERATION
                else -> OTHER
            }
    }
}
