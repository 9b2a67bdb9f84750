/*
 * Top-level provisioning payload as read by Gson, wrapping one user association.
 */
package com.ts.sharedui.provision

import com.google.gson.annotations.SerializedName

data class TSProvision(@SerializedName("user_association") val userAssociation: TSUserAssociation)
