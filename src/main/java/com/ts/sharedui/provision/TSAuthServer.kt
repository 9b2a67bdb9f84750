package com.ts.sharedui.provision

import com.google.gson.annotations.SerializedName
import com.ts.mobile.sdk.ConnectionCryptoMode
import java.net.URLDecoder

data class TSAuthServer(
    @SerializedName("url")         val url:         String? = null,
    @SerializedName("app_id")      val appId:       String? = null,
    @SerializedName("realm")       val realm:       String? = null,
    @SerializedName("token_id")    val tokenId:     String? = null,
    @SerializedName("token_value") val tokenValue:  String? = null,
    @SerializedName("crypto")      val crypto:      String? = null,
) {
    /** converts a (URL-encoded) string representation of the desired cypher mode to
     * the corresponding [ConnectionCryptoMode] value; a missing value means "none".
     * The decoded name is capitalized before lookup.
     * @see String.capitalize()
     * @return [ConnectionCryptoMode] instance or null in case of an unknown cypher identifier
     */
    companion object {
        fun cryptoFromString(cypher: String?): ConnectionCryptoMode? {
            // A null input is looked up as "None".
            var cy = cypher ?: "none"
            // A malformed % escape makes decode throw IllegalArgumentException. This happens
            // outside the try, so the exception reaches the caller.
            cy = URLDecoder.decode(cy, "UTF-8") ?: "none"
            return try {
                // Only the first character is uppercased, so the rest of the name must match the
                // constant's case. Any name that doesn't match returns null.
                return ConnectionCryptoMode.valueOf(cy.capitalize())
            } catch (e: Exception) { null }
        }
    }

}
