/*
 * Robolectric tests of the SDK's session screens after a QR enrolment: approvals from the menu and
 * from push messages, device management and the sign-in methods configuration. Web sign-ins are
 * created with WebSignIn.waitOnPhone, and PushService gets the message it returns; the activity
 * then receives the started intent through the instrumentation. Results are checked on screen and
 * in stored JSON records, which serverUser and thisDevice read through TarsusHostImpl under the
 * "server" and "users" keys. Private helpers wrap the repeated steps: settle advances the looper
 * by 300 ms, row finds an attached row by text, enterPin and pattern fill registration screens,
 * and confirm presses the latest dialog's second button.
 */
package com.zalrivia.eac

import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import com.ts.mobile.sdk.TransmitSDK
import com.ts.mobile.sdk.WebSignIn
import com.ts.mobile.sdk.control.PatternInputView
import com.ts.mobile.tarsus.TarsusEngine
import com.ts.sdk.ui.R as SdkR
import com.ts.sdk.ui.controlflow.promise.sa.TSSelectAuthenticatorFragment
import com.ts.sdk.ui.controlflow.session.approval.TSApprovalDetailsFragment
import com.ts.sdk.ui.controlflow.session.authenticator.password.TSPasswordFragment
import com.ts.sdk.ui.controlflow.session.authenticator.pattern.TSPatternFragment
import com.ts.sdk.ui.controlflow.session.authenticator.pincode.TSPincodeFragment
import com.ts.sdk.ui.controlflow.session.config.TSConfigurationFragment
import com.ts.sdk.ui.controlflow.session.dm.TSDeviceDetailsFragment
import com.ts.sdk.ui.controlflow.session.dm.TSDevicesListFragment
import com.ts.sdk.ui.views.PinInputView
import com.ts.sdkhost.impl.TarsusHostImpl
import com.zalrivia.eac.act.ContainerActivity
import com.zalrivia.eac.bound.BoundUserIntroFragment
import com.zalrivia.eac.enroll.EnrollIntroFragment
import com.zalrivia.eac.gcm.PushService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The user id, also the key under which both JSON records keep the user.
 */
private const val USER = "mario.rossi"

/** Lets the main looper run a little, as frames and short delays need. */
private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

/** The row of [list] that shows [text]. */
private fun RecyclerView.row(text: String): View? {
    // The looper is advanced first, so work posted by the last action runs before the rows are
    // read.
    settle()
    // Only attached children are searched, with no scrolling; null comes back when the text is on
    // none of them, which callers meet with !! or assertNotNull.
    return (0 until childCount).map { getChildAt(it) }.firstOrNull { text in it.texts() }
}

/** Types [pin] on the PIN screen, twice for a registration. */
private fun ContainerActivity.enterPin(pin: String, times: Int = 2) = repeat(times) {
    // times defaults to 2 for entering and confirming a new PIN; an authentication passes 1. The
    // screen is looked up again on each repetition.
    shown<TSPincodeFragment<*>>()!!.requireView().findViewById<PinInputView>(SdkR.id.ts_pin_input).setInput(pin)
    settle()
}

/** Draws through the dots of the 3x3 grid twice, as a registration asks. */
private fun ContainerActivity.pattern(vararg dots: Int) = repeat(2) {
    val grid = shown<TSPatternFragment<*>>()!!.requireView().findViewById<PatternInputView>(SdkR.id.ts_pattern_input)
    // All events of one stroke share one timestamp.
    val time = SystemClock.uptimeMillis()
    dots.forEachIndexed { i, dot ->
        val x = (dot % 3 + 0.5f) * grid.width / 3
        val y = (dot / 3 + 0.5f) * grid.height / 3
        // The first dot opens the stroke with ACTION_DOWN and the others are ACTION_MOVE, so
        // pattern(0, 4, 8, 5) is one stroke.
        grid.onTouchEvent(MotionEvent.obtain(time, time, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
        // The last dot also gets ACTION_UP at the same point, which ends the stroke.
        if (i == dots.lastIndex) grid.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
    }
    settle()
}

/** The configuration row of the authenticator titled [title]. */
private fun ContainerActivity.method(title: String): View =
    shown<TSConfigurationFragment<*>>()!!.requireView().findViewById<RecyclerView>(SdkR.id.ts_gen_rv).row(title)!!

/** Confirms the dialog shown last. */
private fun confirm() {
    // getLatestDialog is used, so the confirmation must be the dialog opened last.
    ShadowDialog.getLatestDialog().findViewById<View>(SdkR.id.ts_view_btn_second_cta).performClick()
    idle()
}

/** The in-process server's records of the user, read through the host as the stand-in keeps them. */
private fun serverUser(): JSONObject {
    val app = RuntimeEnvironment.getApplication()
    // A new host is built on each call; getJSONObject throws JSONException when any level is
    // missing, failing the test at the read.
    return TarsusHostImpl(app, TarsusEngine(app)).readStorageKey("server").getJSONObject("users").getJSONObject(USER)
}

/** This device's id, from the device's own record of the user. */
private fun thisDevice(): String {
    val app = RuntimeEnvironment.getApplication()
    // The user's record on this device keeps the device id under "device".
    return TarsusHostImpl(app, TarsusEngine(app)).readStorageKey("users").getJSONObject(USER).getString("device")
}

/**
 * Maps each approval's title to its status; two approvals with the same title collapse into one
 * entry, the later one kept by toMap.
 */
private fun statuses() = serverUser().getJSONObject("approvals").let { a -> a.keys().asSequence().map { a.getJSONObject(it).getString("title") to a.getJSONObject(it).getString("status") }.toMap() }

/** The list of the device management screen. */
private fun ContainerActivity.devices(): RecyclerView =
    shown<TSDevicesListFragment<*>>()!!.requireView().findViewById<RecyclerView>(SdkR.id.ts_session_dm_rv).also { settle() }

/**
 * Requires the approval details screen to be shown; !! fails otherwise.
 */
private fun ContainerActivity.approvalTitle() =
    shown<TSApprovalDetailsFragment<*>>()!!.requireView().findViewById<TextView>(SdkR.id.ts_approval_header_title).text.toString()

@RunWith(RobolectricTestRunner::class)
class SessionsTest {

    // Passed as the first approval's location, so its screen shows a location header.
    private val lyon = Location("gps").apply { latitude = 45.76; longitude = 4.84 }

    @Before
    fun noContainerYet() {
        ContainerActivity.isAlive = false
    }

    @Test
    fun approvalsFromTheMenuAreApprovedWithThePasswordOrDenied() {
        val container = enrolByQr()
        WebSignIn.waitOnPhone(USER, "Online banking", "Sign in from Lyon", "Chrome on Windows", 300, lyon)
        container.menu("Security", "Approvals")
        val details = container.shown<TSApprovalDetailsFragment<*>>()!!
        assertEquals("Sign in from Lyon", container.approvalTitle())
        assertTrue(details.requireView().findViewById<View>(SdkR.id.ts_approval_location_header).isShown)
        // texts() includes hidden views, so this checks the content, not what is visible.
        assertTrue(details.requireView().texts().containsAll(listOf("Online banking", "Chrome on Windows", USER)))
        // the full map opens from the location header and closes with its collapse icon
        details.tap(SdkR.id.ts_approval_location_expand_wrapper)
        assertTrue(details.requireView().findViewById<View>(SdkR.id.ts_session_approval_map_address).isShown)
        details.tap(SdkR.id.ts_approval_location_expand)
        // After collapsing, the map's address view is gone from the hierarchy, not merely hidden.
        assertNull(details.requireView().findViewById<View>(SdkR.id.ts_session_approval_map_address))
        assertTrue(details.requireView().findViewById<View>(SdkR.id.ts_approval_btn_approve).isShown)
        details.tap(SdkR.id.ts_approval_btn_approve)
        // Approving asks for the password before the approval is sent.
        container.signIn("Secret123")
        assertNotNull(container.shown<BoundUserIntroFragment>())

        WebSignIn.waitOnPhone(USER, "Online banking", "Sign in from a new browser", "Firefox on Linux", 300, null)
        container.menu("Security", "Approvals")
        val next = container.shown<TSApprovalDetailsFragment<*>>()!!
        assertEquals("Sign in from a new browser", container.approvalTitle())
        // With no location given, the small map is not shown.
        assertFalse(next.requireView().findViewById<View>(SdkR.id.ts_view_approval_small_map).isShown)
        next.tap(SdkR.id.ts_approval_btn_deny)
        // The first approval ended approved and the second denied.
        assertEquals(mapOf("Sign in from Lyon" to "approved", "Sign in from a new browser" to "denied"), statuses())

        // nothing is pending any more: no approval screen
        container.menu("Security", "Approvals")
        // With nothing pending, the Approvals entry shows no details screen and leaves the bound
        // user's intro.
        assertNull(container.shown<TSApprovalDetailsFragment<*>>())
        assertNotNull(container.shown<BoundUserIntroFragment>())
    }

    @Test
    fun anApprovalThatExpiresWhileThePasswordIsTypedIsNotApproved() {
        val container = enrolByQr()
        WebSignIn.waitOnPhone(USER, "Online banking", "Sign in", "Chrome on Windows", 3, null)
        container.menu("Security", "Approvals")
        container.shown<TSApprovalDetailsFragment<*>>()!!.tap(SdkR.id.ts_approval_btn_approve)
        // The first key is taken, as only this approval exists.
        val approval = serverUser().getJSONObject("approvals").let { it.getJSONObject(it.keys().next()) }
        // Sleeps until the approval's expires time, compared with System.currentTimeMillis();
        // maxOf keeps the sleep from being negative when that time has already passed.
        Thread.sleep(maxOf(0, approval.getLong("expires") - System.currentTimeMillis()))
        container.signIn("Secret123")

        // The approve-failed title is shown, and the approval stays pending rather than approved.
        assertTrue(visibleTexts(container.window.decorView).contains(container.getString(SdkR.string.ts_session_approval_approve_failed_title)))
        assertEquals(mapOf("Sign in" to "pending"), statuses())
    }

    @Test
    fun aPushedRequestOpensAtOnceInFrontAndFromItsNotificationOtherwise() {
        val container = enrolByQr()
        val push = Robolectric.setupService(PushService::class.java)
        val system = InstrumentationRegistry.getInstrumentation()
        fun signInFrom(city: String) {
            val message = WebSignIn.waitOnPhone(USER, "Online banking", "Sign in from $city", "Chrome on Windows", 300, null)
            // The data returned by waitOnPhone becomes the payload of the RemoteMessage handed to
            // the service.
            push.onMessageReceived(RemoteMessage.Builder("eac@fcm.localhost").setData(message).build())
            idle()
        }
        // Each call takes the next intent the app started, so each push is matched with its own
        // intent.
        fun sent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

        // in front, the push is sent to the app at once
        signInFrom("Lyon")
        // The intent the service started reaches the running container as a new intent.
        system.callActivityOnNewIntent(container, sent())
        assertEquals("Sign in from Lyon", container.approvalTitle())
        // a newer request while the approval is shown refreshes it
        signInFrom("Rome")
        // The second push's intent replaces the shown approval with the newer one.
        system.callActivityOnNewIntent(container, sent())
        assertEquals("Sign in from Rome", container.approvalTitle())
        container.shown<TSApprovalDetailsFragment<*>>()!!.tap(SdkR.id.ts_approval_btn_deny)

        // in the background, a notification is posted, and opening it shows the approval
        system.callActivityOnPause(container)
        signInFrom("Paris")
        val notification = shadowOf(container.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Sign in from Paris", shadowOf(notification).contentTitle)
        // The notification's saved intent is delivered, then the activity is resumed and shows the
        // approval.
        system.callActivityOnNewIntent(container, shadowOf(notification.contentIntent).savedIntent)
        system.callActivityOnResume(container)
        assertEquals("Sign in from Paris", container.approvalTitle())
    }

    @Test
    fun aPushWhileSignInMethodsIsOpenLeavesThatScreenWorking() {
        val container = enrolByQr()
        container.menu("Security", "Sign-in methods")
        val message = WebSignIn.waitOnPhone(USER, "Online banking", "Sign in", "Chrome on Windows", 300, null)
        Robolectric.setupService(PushService::class.java).onMessageReceived(RemoteMessage.Builder("eac@fcm.localhost").setData(message).build())
        idle()
        // The push's intent reaches the container while the sign-in methods screen is shown.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(container, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        idle()

        container.method("PIN").findViewById<View>(SdkR.id.ts_config_item_btn_action_register).performClick()
        container.enterPin("1357")
        // Registering still works after the push: the server lists a pin authenticator.
        assertTrue("pin" in serverUser().getJSONObject("authenticators").keys().asSequence().toSet())
    }

    @Test
    fun aNewPushTokenReachesThisDevicesRecord() {
        enrolByQr()
        // The new token is stored on the server record of this device, found through the id in the
        // device's own record.
        Robolectric.setupService(PushService::class.java).onNewToken("fcm-token-7")
        idle()

        assertEquals("fcm-token-7", serverUser().getJSONObject("devices").getJSONObject(thisDevice()).getString("push_token"))
    }

    @Test
    fun devicesFromTheMenuAreRenamedAndAnotherIsRemoved() {
        val container = enrolByQr()
        container.menu("Security", "Devices")
        // A lambda, so the screen and its list are looked up again and settled after each action.
        val list = { container.devices() }
        // Three devices are listed after enrolment.
        assertEquals(3, list().adapter!!.itemCount)

        // Child 0 is this device, as the removal test below shows.
        list().getChildAt(0).findViewById<View>(SdkR.id.ts_dm_item_vg_device).performClick()
        container.shown<TSDeviceDetailsFragment<*>>()!!.tap(SdkR.id.ts_dd_btn_rename)
        val rename = ShadowDialog.getLatestDialog()
        // The row is found by the name without its spaces, so the stored name is trimmed.
        rename.findViewById<EditText>(SdkR.id.ts_dd_rename_et).setText("  Mario's phone ")
        rename.findViewById<View>(SdkR.id.ts_dd_rename_btn_rename).performClick()
        assertNotNull(list().row("Mario's phone"))

        list().row("Mario's tablet")!!.findViewById<View>(SdkR.id.ts_dm_item_vg_device).performClick()
        container.shown<TSDeviceDetailsFragment<*>>()!!.tap(SdkR.id.ts_dd_btn_remove)
        confirm()
        // Two devices remain: this one and the fixed id below.
        assertEquals(2, list().adapter!!.itemCount)
        assertEquals(setOf(thisDevice(), "d0ff1ce7ab1e"), serverUser().getJSONObject("devices").keys().asSequence().toSet())
    }

    @Test
    fun removingThisDeviceUnbindsItAndTheAppGoesBackToEnrolment() {
        val container = enrolByQr()
        val device = thisDevice()
        container.menu("Security", "Devices")
        // Removing the first row removes this device.
        container.devices().getChildAt(0).findViewById<View>(SdkR.id.ts_dm_item_vg_device).performClick()
        container.shown<TSDeviceDetailsFragment<*>>()!!.tap(SdkR.id.ts_dd_btn_remove)
        confirm()

        assertNotNull(container.shown<EnrollIntroFragment>())
        assertTrue(TransmitSDK.getInstance().boundUserIds.isEmpty())
        // The server no longer keeps the removed device.
        assertFalse(serverUser().getJSONObject("devices").has(device))
    }

    @Test
    fun signInMethodsFromTheMenuRegisterAPinAndAPatternSetTheDefaultAndUnregister() {
        val container = enrolByQr()
        container.menu("Security", "Sign-in methods")
        container.method("PIN").findViewById<View>(SdkR.id.ts_config_item_btn_action_register).performClick()
        container.enterPin("1357")
        container.method("Pattern").findViewById<View>(SdkR.id.ts_config_item_btn_action_register).performClick()
        // Draws dots 0, 4, 8 and 5: the diagonal from top left to bottom right, then up to the
        // middle of the right column.
        container.pattern(0, 4, 8, 5)
        // Tapping a registered method's row sets it as default; the server's default is "pin"
        // below.
        container.method("PIN").performClick()
        container.method("Pattern").findViewById<View>(SdkR.id.ts_config_item_btn_action_unregister).performClick()
        confirm()

        val rows = container.shown<TSConfigurationFragment<*>>()!!.requireView().findViewById<RecyclerView>(SdkR.id.ts_gen_rv)
        // The default PIN comes first, and the unregistered Pattern stays listed after Password.
        assertEquals(listOf("PIN", "Password", "Pattern"), (0..2).map { rows.getChildAt(it).texts().first() })
        // Pattern is gone and pin added, next to the four authenticators present since enrolment.
        assertEquals(setOf("otp", "totp", "mobile_approve", "password", "pin"), serverUser().getJSONObject("authenticators").keys().asSequence().toSet())
        assertEquals("pin", serverUser().getString("default"))
    }

    @Test
    fun theDefaultSetInTheSettingsLeadsTheNextSelection() {
        val container = enrolByQr()
        // The Settings button is clicked directly here, without the idle that settings() adds.
        container.findViewById<View>(R.id.nav_view_settings).performClick()
        container.signIn("Secret123")
        container.method("PIN").findViewById<View>(SdkR.id.ts_config_item_btn_action_register).performClick()
        container.enterPin("2468")
        container.method("PIN").performClick()
        // Back leaves the configuration screen so Settings can be opened again.
        container.onBackPressed()
        idle()

        container.findViewById<View>(R.id.nav_view_settings).performClick()
        container.shown<TSSelectAuthenticatorFragment<*>>()!!.requireView().findViewById<RecyclerView>(SdkR.id.ts_gen_rv)
            .getChildAt(0).performClick()
        container.enterPin("2468", times = 1)
        assertNotNull(container.shown<TSConfigurationFragment<*>>())
    }

    @Test
    fun theSessionScreensTellWhatCouldNotBeDone() {
        val container = enrolByQr()
        container.menu("Security", "Sign-in methods")
        // The password is the only method left, so removing it is refused with a message.
        container.method("Password").findViewById<View>(SdkR.id.ts_config_item_btn_action_unregister).performClick()
        confirm()
        assertTrue(visibleTexts(container.window.decorView).contains("Password could not be removed: It is the only way left to sign in"))
        container.onBackPressed()
        idle()

        container.menu("Security", "Devices")
        container.devices().getChildAt(0).findViewById<View>(SdkR.id.ts_dm_item_vg_device).performClick()
        container.shown<TSDeviceDetailsFragment<*>>()!!.tap(SdkR.id.ts_dd_btn_rename)
        // The rename dialog is submitted with its field left as it was.
        ShadowDialog.getLatestDialog().findViewById<View>(SdkR.id.ts_dd_rename_btn_rename).performClick()
        idle()
        // endsWith is used because the message is shown after a prefix.
        assertTrue(visibleTexts(container.window.decorView).any { it.endsWith("A device needs a name") })
    }
}
