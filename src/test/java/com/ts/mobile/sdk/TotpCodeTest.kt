/*
 * Checks that TotpGeneration.code, given a host built on the Robolectric application, yields fixed
 * eight-digit codes for three time steps.
 */
package com.ts.mobile.sdk

import android.app.Application
import com.ts.mobile.tarsus.TarsusEngine
import com.ts.sdkhost.impl.TarsusHostImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TotpCodeTest {

    @Test
    fun codesThroughTheHostAreThoseOfTheRfc6238TestVectors() {
        val app = RuntimeEnvironment.getApplication()
        val host = TarsusHostImpl(app, TarsusEngine(app))
        // Each byte of the ASCII seed becomes two lowercase hex digits, so the 20 characters turn
        // into a 40-character hex string.
        val seed = "12345678901234567890".toByteArray().joinToString("") { "%02x".format(it) }

        // RFC 6238 appendix B, SHA-1, 8 digits, 30-second steps
        assertEquals("94287082", TotpGeneration.code(host, seed, 59L / 30, 8, null))
        // The step is the integer quotient: 1111111109 / 30 = 37037036, and 59 / 30 above gives 1.
        assertEquals("07081804", TotpGeneration.code(host, seed, 1111111109L / 30, 8, null))
        assertEquals("65353130", TotpGeneration.code(host, seed, 20000000000L / 30, 8, null))
    }
}
