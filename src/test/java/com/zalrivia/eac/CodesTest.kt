/*
 * Robolectric tests of the app's code-based second factors: time-based codes, one-time codes sent
 * as text or QR, approvals on another device, tickets and codes scanned from a screen.
 * ShadowDeviceClock ties the SDK host's clock to the main looper, so idleFor moves the device
 * through code periods and expiries. rfc6238 computes the expected code from the seed the host
 * stored, at that same device time, so the expected and the shown code always use the same period.
 * Each test first runs enrolByQr, then drives screens through menu, shown fragments and direct
 * calls to scanner listeners. The other side is played through Outbox and OtherDevice, and each
 * test ends by checking the view model's authenticationObserver for a completed or rejected
 * result.
 */
package com.zalrivia.eac

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.OtherDevice
import com.ts.mobile.sdk.Outbox
import com.ts.mobile.tarsus.TarsusEngine
import com.ts.sdk.ui.R as SdkR
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSQrScannerFragment
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSShowCodeFragment
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSTargetsSelectionFragment
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TextInputFragment
import com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve.TSMultiTargetsSelectionFragment
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationCodeFragment
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationSelectChallengeFragment
import com.ts.sdk.ui.views.OtpInputView
import com.ts.sdk.ui.views.QrScannerView
import com.ts.sdkhost.impl.TarsusHostImpl
import com.zalrivia.eac.act.ContainerActivity
import com.zalrivia.eac.bound.BoundUserFragment
import com.zalrivia.eac.login.OfflineTotpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.nio.ByteBuffer
import java.time.Duration
import java.util.Calendar
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The device's clock (the host's getCurrentTime) goes on as the test's looper time does, so that
 * idleFor lets periods and expiries pass.
 */
@Implements(TarsusHostImpl::class)
class ShadowDeviceClock {
    /**
     * Returns a new Calendar on each call: the fixed START plus the looper's uptime. After
     * idleFor(Duration.ofSeconds(30)) the time read here is exactly 30 000 ms later.
     */
    @Implementation
    fun getCurrentTime(): Calendar = Calendar.getInstance().apply { timeInMillis = START + SystemClock.uptimeMillis() }

    companion object {
        /**
         * Read once, when the companion is first used, so every call in the test process shares
         * one base and only the uptime moves the clock.
         */
        private val START = System.currentTimeMillis()
    }
}

/**
 * Builds a new host over a new engine on the test application on each call; seed reads its storage
 * and rfc6238 its clock, which ShadowDeviceClock replaces.
 */
fun host() = RuntimeEnvironment.getApplication().let { TarsusHostImpl(it, TarsusEngine(it)) }

/** The seed of the user's generator, as the device keeps it. */
fun seed(generator: String): String =
    host().readStorageKey("users")!!.getJSONObject("mario.rossi").getJSONObject("totp").getJSONObject(generator).getString("seed")

/** RFC 6238 (HMAC-SHA1, 30 s, 6 digits) of the seed at the device's time; a challenge follows the time step. */
fun rfc6238(seedHex: String, challenge: String = ""): String {
    val mac = Mac.getInstance("HmacSHA1")
    // The hex seed is split into pairs and each pair is parsed as one byte, so "3f0a" becomes the
    // key bytes 0x3f and 0x0a.
    mac.init(SecretKeySpec(seedHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), "HmacSHA1"))
    // The 30-second period counter: a device time of 59 999 ms gives step 1, and 60 000 ms gives
    // step 2.
    val timeStep = host().currentTime.timeInMillis / 30_000
    // The message is the step as 8 big-endian bytes followed by the challenge's bytes in the
    // platform's default charset; with the default empty challenge only the step is hashed.
    val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeStep).array() + challenge.toByteArray())
    // Dynamic truncation: the low 4 bits of the last byte of the 20-byte SHA-1 digest give an
    // offset from 0 to 15. The 4 bytes starting there are read big-endian, and the top bit is
    // cleared so the value is never negative.
    val binary = ByteBuffer.wrap(hash, hash[19].toInt() and 15, 4).int and 0x7fffffff
    // Keeps the last six decimal digits, zero-padded, so 4 521 becomes "004521".
    return "%06d".format(binary % 1_000_000)
}

/** Opens the drawer and taps the group's entry, expanding the group first if it is closed. */
fun ContainerActivity.menu(group: String, entry: String) {
    // Opens the start drawer without animation before any row is looked up.
    findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
    val list = findViewById<RecyclerView>(R.id.menu_recycler_view)
    // A row matches only if one of its visible texts equals the label exactly, not if it merely
    // contains it; returns null when no laid-out row matches.
    fun row(label: String): View? {
        idle()
        // the whole menu is laid out, as on a tall screen
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // getChildAt covers only the rows RecyclerView created in this layout pass, so a row
        // outside the measured height would not be found.
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { label in visibleTexts(it) }
    }
    (row(entry) ?: row(group)!!.let { it.performClick(); row(entry)!! }).performClick()
    // Runs after the tap, so callers look for the opened screen only afterwards.
    idle()
}

/**
 * Returns the text of the code view in the shown code fragment; throws through !! when that
 * fragment is not shown.
 */
fun ContainerActivity.totpCode() =
    shown<TSTotpGenerationCodeFragment<*>>()!!.requireView().findViewById<TextView>(SdkR.id.ts_totp_tv_code).text.toString()

/** The text of the QR code the view shows. */
fun ImageView.qrText(): String {
    // Needs a BitmapDrawable; any other drawable throws ClassCastException.
    val qr = (drawable as BitmapDrawable).bitmap
    // Copies all pixels as ARGB ints, row by row with the bitmap's width as stride, which is the
    // layout RGBLuminanceSource reads.
    val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
    // ZXing binarizes the luminance and decodes one QR code; it throws if it finds none, so an
    // unreadable code fails the test instead of returning text.
    return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
}

/**
 * h1280dp gives a tall screen. Listing the host's package in instrumentedPackages lets Robolectric
 * instrument TarsusHostImpl, which the clock shadow needs in order to take effect.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1280dp", shadows = [ShadowDeviceClock::class], instrumentedPackages = ["com.ts.sdkhost.impl"])
class CodesTest {

    @Before
    fun noContainerYetCameraAllowed() {
        ContainerActivity.isAlive = false
        // Camera permission is granted up front, for the tests that open a QR scanner screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * The code shown after the enrol button is tapped must equal rfc6238 at the same device time,
     * both before and after one full period.
     */
    @Test
    fun theHomeButtonShowsTheRfc6238CodeOfTheSeedRenewedEachPeriod() {
        val container = enrolByQr()
        val button = container.findViewById<View>(R.id.enroll_btn)
        assertTrue(button.isEnabled)
        button.performClick()

        val first = container.totpCode()
        assertEquals(rfc6238(seed("default")), first)
        // Moves looper time, and with it the shadowed device clock, by one period, so the step in
        // rfc6238 rises by exactly 1 wherever in the period the test started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(rfc6238(seed("default")), container.totpCode())
        // Checks that the view renewed its code instead of keeping the first period's.
        assertNotEquals(first, container.totpCode())
    }

    /**
     * Both modes hash the challenge after the time step: a typed "8812", and the last field of the
     * scanned request, "TX-4471", each give rfc6238(seed, challenge).
     */
    @Test
    fun menuCodesCoverATypedChallengeAndAScannedRequest() {
        val container = enrolByQr()
        container.menu("Second factors", "Code for a challenge")
        (container.shown<TSTotpGenerationSelectChallengeFragment<*>>()!!.requireView() as RecyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first entry of the challenge selection leads to a text input whose value becomes the
        // challenge.
        val input = container.shown<TextInputFragment<*>>()!!
        input.type(SdkR.id.ts_input_et, "8812")
        input.tap(SdkR.id.ts_input_btn_send)
        assertEquals(rfc6238(seed("default"), "8812"), container.totpCode())
        // Goes back from the code screen before the next menu entry is opened.
        container.onBackPressed()

        container.menu("Second factors", "Code for a scanned request")
        container.scanInScreen("tstotp:v1:default:TX-4471")
        assertEquals(rfc6238(seed("default"), "TX-4471"), container.totpCode())
    }

    @Test
    fun anOfflineQrOnTheBoundUserScreenShowsTheCodeOverItsChallengeUntilBack() {
        // After enrolment, a new start from the launcher opens on the bound user screen, which
        // holds a QR scanner.
        enrolByQr()
        ContainerActivity.isAlive = false
        val container = startFromLauncher().get()
        val scanner = container.shown<BoundUserFragment>()!!.requireView().findViewById<QrScannerView>(R.id.ts_qr_scanner_view)
        // The scanner's listener gets the QR text directly. The last field is the challenge, and
        // the code uses the offlineLogon generator's seed, not the default one.
        scanner.listener.onAcquisitionComplete(scanner, "tseac:v1:oflqr:948271")
        val code = container.shown<OfflineTotpFragment>()!!.requireView().findViewById<TextView>(SdkR.id.ts_totp_tv_code)
        assertEquals(rfc6238(seed("offlineLogon"), "948271"), code.text.toString())

        // Back removes only the offline code screen; the bound user screen stays.
        container.onBackPressed()
        assertNull(container.shown<OfflineTotpFragment>())
        assertTrue(container.shown<BoundUserFragment>() != null)
    }

    @Test
    fun aWrongOneTimeCodeIsRefusedWithRetriesLeftAndAResentCodeVoidsTheOldOne() {
        val container = enrolByQr()
        container.menu("Second factors", "Confirm with a one-time code")
        container.shown<TSTargetsSelectionFragment<*, *>>()!!.requireView().findViewById<RecyclerView>(SdkR.id.ts_generic_list_targets)
            .row(0).performClick()
        idle()
        // Row 0 is the target that the message goes to. Outbox keeps what the server sent, and the
        // code is the last six characters of its text.
        assertEquals("+39 333 123 4567", Outbox.last()!!.address)
        val sent = Outbox.last()!!.text.takeLast(6)

        // Picks a code that surely differs from the sent one: "000000", or "111111" if "000000"
        // was sent.
        container.enterOtp(if (sent == "000000") "111111" else "000000")
        assertTrue(visibleTexts(container.window.decorView).any { "2 retries left" in it })
        container.findViewById<View>(SdkR.id.ts_otp_btn_resend).performClick()
        idle()
        // After the resend, the first code must be refused as well.
        val resent = Outbox.last()!!.text.takeLast(6)
        container.enterOtp(sent)
        assertTrue(visibleTexts(container.window.decorView).any { "1 retries left" in it })
        // Accepted on the third try, after two refusals.
        container.enterOtp(resent)
        assertNotNull(container.viewModel.authenticationObserver.completed)
    }

    @Test
    fun aOneTimeQrCodeIsTakenByTheScannerAndAWrongScanCountsAsAWrongCode() {
        val container = enrolByQr()
        container.menu("Second factors", "Confirm with a one-time QR code")
        container.shown<TSTargetsSelectionFragment<*, *>>()!!.requireView().findViewById<RecyclerView>(SdkR.id.ts_generic_list_targets)
            .row(0).performClick()
        // Here the whole message text is the code, with nothing cut off.
        val sent = Outbox.last()!!.text
        // the camera's analyzer hands the scanner the QR's text in base64
        fun base64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)
        // A wrong scan uses up a try just as a wrong typed code does.
        container.scanInScreen(base64(if (sent == "000000") "111111" else "000000"))
        assertTrue(visibleTexts(container.window.decorView).any { "2 retries left" in it })
        container.scanInScreen(base64(sent))
        assertNotNull(container.viewModel.authenticationObserver.completed)
    }

    private fun ContainerActivity.enterOtp(code: String) {
        // Sets the whole code on the OTP view at once, then lets 300 ms of main-looper time pass,
        // so that tasks posted with a delay of up to 300 ms run too.
        findViewById<OtpInputView>(SdkR.id.ts_otp_code_input).setInput(code)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun theAuthenticatorCodeOfTheCurrentPeriodPassesAndAnotherIsRefused() {
        val container = enrolByQr()
        container.menu("Second factors", "Confirm with an authenticator code")
        // The right code comes from rfc6238 at the current device time; the wrong one is chosen as
        // in the one-time code test.
        val right = rfc6238(seed("default"))
        container.enterTotp(if (right == "000000") "111111" else "000000")
        assertTrue(visibleTexts(container.window.decorView).any { "2 retries left" in it })
        container.enterTotp(right)
        assertNotNull(container.viewModel.authenticationObserver.completed)
    }

    @Test
    fun aCodeOverTheShownChallengePassesAndAPlainCodeIsRefused() {
        val container = enrolByQr()
        container.menu("Second factors", "Answer a challenge with an authenticator code")
        // The challenge is the text the message view shows; send then leads to the code input.
        val challenge = container.findViewById<TextView>(SdkR.id.ts_show_text_tv_msg).text.toString()
        container.findViewById<View>(SdkR.id.ts_show_text_btn_send).performClick()
        // A plain code over the time step alone is refused with retries left, and the same
        // period's code over the challenge passes.
        container.enterTotp(rfc6238(seed("default")))
        assertTrue(visibleTexts(container.window.decorView).any { "2 retries left" in it })
        container.enterTotp(rfc6238(seed("default"), challenge))
        assertNotNull(container.viewModel.authenticationObserver.completed)
    }

    @Test
    fun aCodeOverTheChallengeOfTheShownQrPasses() {
        val container = enrolByQr()
        container.menu("Second factors", "Answer a QR challenge with an authenticator code")
        // The shown QR is decoded, and removing the prefix leaves the challenge; removePrefix
        // returns the text unchanged if the prefix is not there.
        val request = container.findViewById<ImageView>(SdkR.id.ts_show_qr_iv).qrText()
        container.findViewById<View>(SdkR.id.ts_show_qr_btn_continue).performClick()
        container.enterTotp(rfc6238(seed("default"), request.removePrefix("tstotp:v1:default:")))
        assertNotNull(container.viewModel.authenticationObserver.completed)
    }

    /**
     * Unlike enterOtp, no looper time is passed after the tap.
     */
    private fun ContainerActivity.enterTotp(code: String) {
        val input = shown<TextInputFragment<*>>()!!
        input.type(SdkR.id.ts_input_et, code)
        input.tap(SdkR.id.ts_input_btn_send)
    }

    /** The request goes to all the other devices; the code this screen shows. */
    private fun ContainerActivity.requestApproval(): String {
        menu("Second factors", "Approve on another device")
        shown<TSMultiTargetsSelectionFragment<*, *>>()!!.tap(SdkR.id.ts_fragment_multi_targets_selection_btn_send_all)
        // The whole text of the polling code message is what the other device must enter.
        return shown<TSShowCodeFragment<*>>()!!.requireView().findViewById<TextView>(SdkR.id.ts_show_polling_code_tv_message).text.toString()
    }

    /**
     * Passes five seconds of looper time, and so of device time, so that any task due within that
     * time runs.
     */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    @Test
    fun anApprovalPassesOnceTheOtherDeviceApprovesWithTheShownCode() {
        val container = enrolByQr()
        val code = container.requestApproval()
        // With a wrong code, approve returns false and the step is still open after a poll.
        assertFalse(OtherDevice.approve("D-TAB-1", if (code == "000000") "111111" else "000000"))
        poll()
        assertNull(container.viewModel.authenticationObserver.completed)

        // After the right code and another poll, the step completes.
        assertTrue(OtherDevice.approve("D-TAB-1", code))
        poll()
        assertNotNull(container.viewModel.authenticationObserver.completed)
    }

    @Test
    fun anApprovalByQrCodePassesOnceTheOtherDeviceApprovesWithTheCodeItScanned() {
        val container = enrolByQr()
        container.menu("Second factors", "Approve on another device with a QR code")
        container.shown<TSMultiTargetsSelectionFragment<*, *>>()!!.tap(SdkR.id.ts_fragment_multi_targets_selection_btn_send_all)
        // The decoded text of the polling screen's QR is approved as it is.
        assertTrue(OtherDevice.approve("D-TAB-1", container.findViewById<ImageView>(SdkR.id.ts_show_polling_qr_iv).qrText()))
        poll()
        assertNotNull(container.viewModel.authenticationObserver.completed)
    }

    @Test
    fun aDeniedOrExpiredApprovalFailsTheStep() {
        val container = enrolByQr()
        container.requestApproval()
        // The denial takes effect at the next poll; the step then offers recoveries, and the last
        // one ends it with ApprovalDenied.
        assertTrue(OtherDevice.deny("D-TAB-1"))
        poll()
        container.chooseLastRecovery()
        assertEquals(AuthenticationErrorCode.ApprovalDenied, container.viewModel.authenticationObserver.rejected?.errorCode)

        container.requestApproval()
        // With no answer for 121 s, the step ends as ApprovalExpired once the last recovery is
        // chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        container.chooseLastRecovery()
        assertEquals(AuthenticationErrorCode.ApprovalExpired, container.viewModel.authenticationObserver.rejected?.errorCode)
    }

    /** The last of the recoveries offered: Fail. */
    private fun ContainerActivity.chooseLastRecovery() {
        idle()
        // single() throws unless exactly one dialog fragment is attached, so a dialog left over
        // from an earlier step fails the test.
        val dialog = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val options = dialog.requireDialog().findViewById<RecyclerView>(SdkR.id.ts_view_rv_options)
        // Position itemCount − 1 is the last option, for example 2 when three recoveries are
        // offered; if that row has no bound holder, the lookup returns null and !! throws.
        options.findViewHolderForAdapterPosition(options.adapter!!.itemCount - 1)!!.itemView.performClick()
        idle()
    }

    @Test
    fun aTicketPassesOnceTheOtherSideUsesItAndFailsWhenItExpires() {
        val container = enrolByQr()
        container.menu("Second factors", "Sign in on another device")
        // Takes the first visible text that has "code " followed by 8 upper-case hex digits and a
        // space, so from "… code 0A1B2C3D to …" it takes "0A1B2C3D". firstNotNullOf throws if no
        // text matches.
        val ticket = visibleTexts(container.window.decorView).firstNotNullOf { Regex("code ([0-9A-F]{8}) ").find(it)?.groupValues?.get(1) }
        assertTrue(OtherDevice.useTicket(ticket))
        poll()
        assertNotNull(container.viewModel.authenticationObserver.completed)
        // A used ticket cannot be used again.
        assertFalse(OtherDevice.useTicket(ticket))

        container.menu("Second factors", "Sign in on another device")
        // The second ticket is never used, and after 121 s the step is rejected with
        // ApprovalExpired without any recovery being chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertEquals(AuthenticationErrorCode.ApprovalExpired, container.viewModel.authenticationObserver.rejected?.errorCode)
    }

    @Test
    fun aTicketShownAsAQrCodePassesOnceTheOtherSideUsesTheTicketItScanned() {
        val container = enrolByQr()
        container.menu("Second factors", "Sign in on another device with a QR code")
        // The decoded QR text is itself the ticket.
        assertTrue(OtherDevice.useTicket(container.findViewById<ImageView>(SdkR.id.ts_show_qr_iv).qrText()))
        poll()
        assertNotNull(container.viewModel.authenticationObserver.completed)
    }

    @Test
    fun aCodeShownByTheOtherSideIsTakenOnceThenRejected() {
        val container = enrolByQr()
        // The other side shows a code for the enrolled user, and the first scan of it passes.
        val code = OtherDevice.showCode("mario.rossi")
        container.menu("Second factors", "Scan a code from a screen")
        container.scanInScreen(code)
        assertNotNull(container.viewModel.authenticationObserver.completed)

        container.menu("Second factors", "Scan a code from a screen")
        // A second scan of the same code brings up the unknown-code message; confirming it rejects
        // the step with PolicyRejection.
        container.scanInScreen(code)
        assertTrue(visibleTexts(container.window.decorView).contains("This code is unknown or was already used."))
        container.findViewById<View>(SdkR.id.ts_promise_confirmation_btn_positive).performClick()
        idle()
        assertEquals(AuthenticationErrorCode.PolicyRejection, container.viewModel.authenticationObserver.rejected?.errorCode)
    }

    private fun ContainerActivity.scanInScreen(qr: String) {
        // Skips the camera: the QR text goes straight to the listener of the shown scanner
        // fragment's view, and idle then runs what follows.
        val scanner = shown<TSQrScannerFragment<*>>()!!.requireView().findViewById<QrScannerView>(SdkR.id.ts_fragment_qr_input)
        scanner.listener.onAcquisitionComplete(scanner, qr)
        idle()
    }
}
