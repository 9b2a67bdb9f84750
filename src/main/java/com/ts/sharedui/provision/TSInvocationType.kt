/*
 * Ways a journey can be started; Gson reads lowercase JSON names, so "invoke" becomes
 * INVOKE_POLICY.
 */
package com.ts.sharedui.provision

import com.google.gson.annotations.SerializedName

enum class TSInvocationType {
    @SerializedName("authenticate")        AUTHENTICATE,
    @SerializedName("anonymous")    ANONYMOUS,
    @SerializedName("invoke")      INVOKE_POLICY,
    @SerializedName("totp")        TOTP,
    @SerializedName("session")     SESSION
}
