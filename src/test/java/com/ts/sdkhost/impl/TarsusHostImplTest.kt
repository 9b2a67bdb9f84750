/*
 * Tests the host layer that sits between the SDK engine and the device: sealed key storage,
 * hashing helpers, device-data collection and the refusal to initialize. JUnit builds a new
 * instance per test, so host and context are fresh each time. Within a test, the shared
 * preferences behind storage outlast a single host object. hex turns text into the lowercase hex
 * strings the hash methods take. settle pumps the main looper until a collection promise
 * completes, since its result arrives through that looper.
 */
package com.ts.sdkhost.impl

import android.app.Application
import android.os.Build
import android.os.Looper
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.CollectorType
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.mobile.tarsus.TarsusEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TarsusHostImplTest {

    /**
     * Robolectric's application, shared by every host built in the test.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val host = TarsusHostImpl(context, TarsusEngine(context))

    @Test
    fun keepsRecordsHashesAndCollectsDeviceDetails() {
        val users = JSONObject().put("alice", JSONObject().put("device_bound", true))
        // Written under the key users as a JSON object.
        host.writeStorageKey("users", users)
        // A later host on the same device reads the record back; at rest it is sealed.
        assertEquals(users.toString(), TarsusHostImpl(context, TarsusEngine(context)).readStorageKey("users").toString())
        // Mode 0 is private mode; the raw string stored under users must not show the user name.
        assertFalse(context.getSharedPreferences("ts_global_storage", 0).getString("users", "")!!.contains("alice"))

        // The input is hex("abc"), that is 616263; the method takes hex text and returns the
        // digest as lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", host.calcHexStringEncodedSha256Hash(hex("abc")))
        // Key first, then message, both hex-encoded; the expected result is 40 hex digits, the
        // 20-byte size of an HMAC-SHA1.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
            host.calcHexStringEncodedHmacSha1HashWithHexEncodedKey(hex("Jefe"), hex("what do ya want for nothing?")))

        // Only device details are asked for, so the collected JSON must leave out other collectors
        // such as contacts.
        host.initialize(listOf(CollectorType.DeviceDetails))
        // null is passed to promiseCollectionResult; settle waits up to ten seconds for the
        // result.
        val collected = settle(host.promiseCollectionResult(null)).toJson()
        assertEquals("android", collected.getJSONObject("device_details").getString("os_type"))
        // The reported SDK level must be the one Robolectric runs under.
        assertEquals(Build.VERSION.SDK_INT, collected.getJSONObject("device_details").getInt("sdk_version"))
        assertFalse(collected.has("contacts"))
        // The metadata block carries the SDK's own version string.
        assertEquals("6.3.1 (10153)", collected.getJSONObject("metadata").getString("version"))
    }

    @Test
    fun refusesToInitializeWithoutVerifiedScripts() {
        var error: AuthenticationError? = null
        // The listener is checked right after addListener with no looper run, so the rejection
        // must already be delivered by then.
        host.initialize(listOf(CollectorType.DeviceDetails)).addListener(object : ObservableFuture.Listener<Boolean, AuthenticationError> {
            override fun onComplete(result: Boolean) {}
            override fun onReject(e: AuthenticationError) { error = e }
        })
        assertEquals(AuthenticationErrorCode.Internal, error!!.errorCode)
        // Only the presence of the XMA marker in the message is checked.
        assertTrue(error!!.message!!.contains("XMA"))
    }

    /**
     * Each byte becomes two lowercase hex digits: Jefe gives 4a656665.
     */
    private fun hex(text: String) = text.toByteArray().joinToString("") { "%02x".format(it) }

    /** Runs the main looper until the background work settles the promise. */
    private fun <T> settle(promise: PromiseFuture<T, Void>): T {
        // Null marks "no result yet", so a null result would look the same as none.
        var value: T? = null
        promise.addListener(object : ObservableFuture.Listener<T, Void> {
            override fun onComplete(result: T) { value = result }
            // Rejections are ignored, so a rejected promise keeps the loop waiting until the
            // deadline.
            override fun onReject(error: Void?) {}
        })
        // Ten seconds of wall-clock time, not looper time.
        val deadline = System.currentTimeMillis() + 10_000
        while (value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives background threads time to post their result before the next idle.
            Thread.sleep(10)
        }
        // Throws if the deadline passes with no value.
        return value!!
    }
}
