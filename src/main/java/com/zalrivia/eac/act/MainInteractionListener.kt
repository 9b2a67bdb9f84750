/*
 * Callbacks that screens use to ask their host to run authentication, offline login, approval,
 * settings or TOTP flows.
 */
package com.zalrivia.eac.act

import org.json.JSONObject

interface MainInteractionListener {

    fun onAuthenticateCalled(policy: String, params: JSONObject)

    fun onOfflineLoginCalled(challenge: String)

    fun onApprovalCalled()

    fun onSettingsCalled()
    fun onTotpCalled()
    fun isBound(username: String): Boolean


}
