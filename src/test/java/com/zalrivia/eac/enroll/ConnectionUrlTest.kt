/*
 * Robolectric tests of ConnectionUrl parsing enrolment URIs. One tseac URI wrapped in a link's
 * query is accepted and split into its fields. Malformed ones give null from create and false from
 * validateQrScheme.
 */
package com.zalrivia.eac.enroll

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectionUrlTest {

    @Test
    fun readsAnEnrolmentUriWrappedInADynamicLink() {
        // The tseac URI is the link parameter's value. Inside it, the https URL's user part
        // "mobile:s3:cr3t" splits at the first colon only.
        val c = ConnectionUrl.create(
            "https://x.page.link/?link=tseac://v1:qr_bind:https://mobile:s3:cr3t@auth.example.invalid:8443/eac?aid=eac_app&ticket=T-1"
        )!!
        // The port stays in url, while the path and the query go to realm, aid and ticket.
        assertEquals("https://auth.example.invalid:8443", c.url)
        assertEquals("eac", c.realm)
        assertEquals("eac_app", c.aid)
        assertEquals("T-1", c.ticket)
        // The policy is the segment after "v1:".
        assertEquals("qr_bind", c.policy)
        assertEquals("mobile", c.tokenId)
        assertEquals("s3:cr3t", c.tokenValue)
    }

    @Test
    fun refusesAUriWithAMissingRequiredPart() {
        // empty ticket, no token in the user part
        assertNull(ConnectionUrl.create("tseac://v1:qr_bind:https://mobile:s3@auth.example.invalid?aid=eac_app&ticket="))
        // This one has no user part, so there is no token id or value.
        assertNull(ConnectionUrl.create("tseac://v1:qr_bind:https://auth.example.invalid?aid=eac_app&ticket=T-1"))
        // not an enrolment scheme
        assertNull(ConnectionUrl.create("tseac:v1:oflqr:948271"))
        // The token id before the colon is empty.
        assertFalse(ConnectionUrl.validateQrScheme("tseac://v1:qr_bind:https://:s3@auth.example.invalid?aid=a&ticket=t"))
        // a user part without the token's colon, a query without the aid
        val noColon = "tseac://v1:qr_bind:https://mobile@auth.example.invalid?aid=eac_app&ticket=T-1"
        assertNull(ConnectionUrl.create(noColon))
        assertFalse(ConnectionUrl.validateQrScheme(noColon))
        // The aid is absent from the query.
        assertNull(ConnectionUrl.create("tseac://v1:qr_bind:https://mobile:s3@auth.example.invalid?ticket=T-1"))
    }
}
