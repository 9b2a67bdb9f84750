package com.zalrivia.eac.enroll

import android.net.Uri
import java.util.regex.Pattern

class ConnectionUrl(uri: Uri, anonPolicy: String) {
    var url = ""
    var realm = ""
    var aid = ""
    var tokenId = ""
    var ticket = ""
    var policy = ""
    var tokenValue = ""

    companion object {

        /**
         * Input must contain tseac://v
         */
        fun create(orgUri: String): ConnectionUrl? {
            val cleanUri = clean(orgUri)
            val r = Pattern.compile("tseac://v(.+)")
            if (!r.matcher(cleanUri).find())
                return null

            val anonPolicy = extractPolicyName(cleanUri)
            if (anonPolicy.isEmpty())
                return null

            val postStart = cleanUri.indexOf(anonPolicy) + anonPolicy.length + 1
            val postUri = cleanUri.substring(postStart)

            val baseUrl = Uri.parse(postUri) ?: return null

            val ui = baseUrl.userInfo ?: return null
            val userIndex = ui.indexOf(":")
            if (userIndex < 0) return null
            // The user info is split at its first ":", so the token value keeps any later colons.
            // In "u:p:q", tokenId is "u" and tokenValue is "p:q".
            val tokenId = ui.substring(0, userIndex)

            val tokenIndex = ui.indexOf(":") + 1
            val tokenValue = ui.substring(tokenIndex)

            val query = baseUrl.query ?: return null
            val aid = extractParam(query, "aid")
            val ticket = extractParam(query, "ticket")
            // All five parts must be non-empty. Any one that is absent or empty rejects the link.
            if (tokenId.isEmpty() || tokenValue.isEmpty() || baseUrl.host.isNullOrEmpty() || aid.isEmpty() || ticket.isEmpty())
                return null

            return ConnectionUrl(baseUrl, anonPolicy)
        }

        fun validateQrScheme(orgUri: String): Boolean {
            val cleanUri = clean(orgUri)
            val r = Pattern.compile("tseac://v(.+)")
            if (!r.matcher(cleanUri).find())
                return false

            val anonPolicy = extractPolicyName(cleanUri)
            if (anonPolicy.isEmpty())
                return false

            val postStart = cleanUri.indexOf(anonPolicy) + anonPolicy.length + 1
            val postUri = cleanUri.substring(postStart)

            val baseUrl = Uri.parse(postUri) ?: return false

            val ui = baseUrl.userInfo ?: return false
            val userIndex = ui.indexOf(":")
            if (userIndex < 0) return false
            val tokenId = ui.substring(0, userIndex)

            val tokenIndex = ui.indexOf(":") + 1
            val tokenValue = ui.substring(tokenIndex)

            val query = baseUrl.query ?: return false
            val aid = extractParam(query, "aid")
            val ticket = extractParam(query, "ticket")
            if (tokenId.isEmpty() || tokenValue.isEmpty() || baseUrl.host.isNullOrEmpty() || aid.isEmpty() || ticket.isEmpty())
                return false

            return true
        }

        /**
         * Keeps the part after the last "link=" and turns a leading http://tseac into tseac
         */
        private fun clean(orgUri: String): String {
            return orgUri.split("link=").last().replaceFirst("http://tseac", "tseac")
        }

        private fun extractParam(query: String, param: String): String {
            // Skips the name and the "=" after it, then reads up to the next "&". In
            // "aid=a1&ticket=t9", "ticket" gives 7+6+1=14, so "t9". A leading "&" lets the
            // first parameter match like the others; an absent one gives "".
            val paramStart = "&$query".indexOf("&$param=")
            if (paramStart < 0) return ""
            val ticketIndex = paramStart + param.length + 1
            val ticketStr = query.substring(ticketIndex)
            val nextIndex = ticketStr.indexOf("&")
            return if (nextIndex > -1) {
                ticketStr.substring(0, nextIndex)
            } else {
                ticketStr
            }
        }

        /**
         * Extract 3rd item from tseac://v1:policy:host.example:0000?
         */
        private fun extractPolicyName(uri: String): String {
            val split = uri.split(":")
            // Needs at least four pieces, so the policy must be followed by another ":", such as
            // the scheme of the remaining URI. In the example above, the pieces are "tseac",
            // "//v1", "pol", "https" and so on, which gives "pol".
            return if (split.size > 3)
                split[2]
            else
                ""
        }
    }

    /**
     * Expects a Uri that already passed create's checks. User info, scheme, host and query are
     * force-unwrapped, so a Uri missing any of them throws here.
     */
    init {

        // post scheme section to find user info
        val userInfo = uri.userInfo!!
        val userIndex = userInfo.indexOf(":")
        tokenId = userInfo.substring(0, userIndex)

        val tokenIndex = userInfo.indexOf(":") + 1
        tokenValue = userInfo.substring(tokenIndex)

        val scheme = uri.scheme!!
        val host = uri.host!!
        url = "$scheme://$host"
        if (uri.port > -1) {
            url = "$url:${uri.port}"
        }
        val query = uri.query!!
        // same for query params
        aid = extractParam(query, "aid")
        ticket = extractParam(query, "ticket")

        val path = uri.path
        // The realm is the path without its leading "/", so "/r" gives "r". It stays "" when there
        // is no path.
        if (!path.isNullOrEmpty()) {
            realm = path.substring(1)
        }

        policy = anonPolicy
    }
}
