package com.zalrivia.eac

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.tarsus.TarsusEngine
import com.ts.sdk.ui.R as SdkR
import com.ts.sdk.ui.controlflow.promise.scan.qr.TSScanQrFragment
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TextInputFragment
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationCodeFragment
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationSelectChallengeFragment
import com.ts.sdk.ui.views.QrScannerView
import com.ts.sdkhost.impl.TarsusHostImpl
import com.zalrivia.eac.act.ContainerActivity
import com.zalrivia.eac.bound.BoundUserFragment
import com.zalrivia.eac.login.OfflineTotpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.ByteBuffer
import java.time.Duration
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The seed of the user's generator, as the device keeps it. */
fun seed(generator: String): String = RuntimeEnvironment.getApplication().let { app ->
    TarsusHostImpl(app, TarsusEngine(app)).readStorageKey("users")!!.getJSONObject("mario.rossi")
        .getJSONObject("totp").getJSONObject(generator).getString("seed")
}

/** RFC 6238 (HMAC-SHA1, 30 s, 6 digits) of the seed now; a challenge follows the time step. */
fun rfc6238(seedHex: String, challenge: String = ""): String {
    val mac = Mac.getInstance("HmacSHA1")
    mac.init(SecretKeySpec(seedHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), "HmacSHA1"))
    val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30_000).array() + challenge.toByteArray())
    val binary = ByteBuffer.wrap(hash, hash[19].toInt() and 15, 4).int and 0x7fffffff
    return "%06d".format(binary % 1_000_000)
}

/** Opens the drawer and taps the group's entry, expanding the group first if it is closed. */
fun ContainerActivity.menu(group: String, entry: String) {
    findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
    val list = findViewById<RecyclerView>(R.id.menu_recycler_view)
    fun row(label: String) = idle().let { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { label in visibleTexts(it) } }
    (row(entry) ?: row(group)!!.let { it.performClick(); row(entry)!! }).performClick()
    idle()
}

fun ContainerActivity.totpCode() =
    shown<TSTotpGenerationCodeFragment<*>>()!!.requireView().findViewById<TextView>(SdkR.id.ts_totp_tv_code).text.toString()

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1280dp")
class CodesTest {

    @Before
    fun noContainerYetCameraAllowed() {
        ContainerActivity.isAlive = false
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @Test
    fun theHomeButtonShowsTheRfc6238CodeOfTheSeedRenewedEachPeriod() {
        val container = enrolByQr()
        val button = container.findViewById<View>(R.id.enroll_btn)
        assertTrue(button.isEnabled)
        button.performClick()

        assertEquals(rfc6238(seed("default")), container.totpCode())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(rfc6238(seed("default")), container.totpCode())
    }

    @Test
    fun menuCodesCoverATypedChallengeAndAScannedRequest() {
        val container = enrolByQr()
        container.menu("Second factors", "Code for a challenge")
        (container.shown<TSTotpGenerationSelectChallengeFragment<*>>()!!.requireView() as RecyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val input = container.shown<TextInputFragment<*>>()!!
        input.type(SdkR.id.ts_input_et, "8812")
        input.tap(SdkR.id.ts_input_btn_send)
        assertEquals(rfc6238(seed("default"), "8812"), container.totpCode())
        container.onBackPressed()

        container.menu("Second factors", "Code for a scanned request")
        val scanner = container.shown<TSScanQrFragment<*>>()!!.requireView().findViewById<QrScannerView>(SdkR.id.ts_fragment_qr_input)
        scanner.listener.onAcquisitionComplete(scanner, "tstotp:v1:default:TX-4471")
        idle()
        assertEquals(rfc6238(seed("default"), "TX-4471"), container.totpCode())
    }

    @Test
    fun anOfflineQrOnTheBoundUserScreenShowsTheCodeOverItsChallengeUntilBack() {
        enrolByQr()
        ContainerActivity.isAlive = false
        val container = startFromLauncher().get()
        val scanner = container.shown<BoundUserFragment>()!!.requireView().findViewById<QrScannerView>(R.id.ts_qr_scanner_view)
        scanner.listener.onAcquisitionComplete(scanner, "tseac:v1:oflqr:948271")
        val code = container.shown<OfflineTotpFragment>()!!.requireView().findViewById<TextView>(SdkR.id.ts_totp_tv_code)
        assertEquals(rfc6238(seed("offlineLogon"), "948271"), code.text.toString())

        container.onBackPressed()
        assertNull(container.shown<OfflineTotpFragment>())
        assertTrue(container.shown<BoundUserFragment>() != null)
    }
}
