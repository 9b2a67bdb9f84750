/*
 * Holds organization branding read by Gson: name, logo, color scheme, and flags for fragments and
 * UI testing. Every field is nullable.
 */
package com.ts.sharedui.provision

import com.google.gson.annotations.SerializedName

data class TSBranding constructor(
    @SerializedName("organization_name") val organizationName: String? = null,
    @SerializedName("organization_logo") val organizationLogo: String? = null,
    @SerializedName("color_scheme") val colorScheme: TSColorScheme? = null,
    @SerializedName("use_fragments") val useFragments: Boolean? = null,
    @SerializedName("ui_testing") val isUiTesting: Boolean? = null
)
