/*
 * Holds the user's names, branding, optional auth server, and standard and custom actions parsed
 * from JSON. Both action collections are exposed as non-null, empty when absent.
 */
package com.ts.sharedui.provision

import com.google.gson.annotations.SerializedName

data class TSUserAssociation(
        @SerializedName("display_user_name") val username: String? = null,
        @SerializedName("user_name") val userId: String? = null,
        @SerializedName("branding") val branding: TSBranding,
        @SerializedName("auth_server") val authServer: TSAuthServer? = null,
        @SerializedName("actions") private var _actions: List<TSAction>?,
        @SerializedName("custom_actions") private var _customActionsGroup: Array<TSMenuActionsGroup>?) {

    val actions: List<TSAction>
        get() = _actions ?: arrayListOf()
    val customActionsGroup: Array<TSMenuActionsGroup>
        get() = _customActionsGroup ?: arrayOf()

    /**
     * Compares keys case-insensitively and returns the first match or null; for example, "Login"
     * finds the key "login".
     */
    fun findAction(type: String): TSAction?
            = actions.find { it.key!!.toLowerCase() == type.toLowerCase() }
}
