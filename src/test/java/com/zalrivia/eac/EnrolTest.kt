package com.zalrivia.eac

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import com.ts.mobile.sdk.TransmitSDK
import com.ts.sdk.ui.controlflow.promise.confirmation.TSInformationFragment
import com.ts.sharedui.arch.DefaultUIInit.PrefKeys
import com.ts.sdk.ui.R as SdkR
import com.ts.sdk.ui.views.QrScannerView
import com.zalrivia.eac.act.ContainerActivity
import com.zalrivia.eac.act.SplashActivity
import com.zalrivia.eac.bound.BoundUserIntroFragment
import com.zalrivia.eac.enroll.BindSuccessFragment
import com.zalrivia.eac.customs.TransmitInit
import com.zalrivia.eac.enroll.EnrollFragment
import com.zalrivia.eac.enroll.EnrollIntroFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

const val ENROL_QR = "tseac://v1:qr_bind:https://mobile:s3cr3t@localhost:8443/eac?aid=eac_app&ticket=T-1001"

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The shown fragment of type [F], searched through the activity and its child fragments. */
inline fun <reified F : Fragment> ContainerActivity.shown(): F? {
    idle()
    return find(supportFragmentManager) { it is F } as F?
}

fun find(manager: FragmentManager, wanted: (Fragment) -> Boolean): Fragment? = manager.fragments.firstNotNullOfOrNull { f ->
    f.takeIf { wanted(it) && it.isVisible } ?: find(f.childFragmentManager, wanted)
}

/** Types into the view and taps the button, as a user does. */
fun Fragment.type(field: Int, text: String) = requireView().findViewById<EditText>(field).setText(text)
fun Fragment.tap(button: Int) = requireView().findViewById<View>(button).performClick().also { idle() }

/** The scanner's listener gets the decoded text of [qr] (the camera is the device's part). */
fun Fragment.scanned(qr: String) {
    val scanner = requireView().findViewById<QrScannerView>(R.id.ts_qr_scanner_view)
    scanner.listener.onAcquisitionComplete(scanner, qr)
    idle()
}

/** The enrol intro's button, then the scanner gets [qr]. */
fun ContainerActivity.scan(qr: String): EnrollFragment {
    findViewById<View>(R.id.enroll_btn)?.takeIf { it.isShown }?.performClick()
    return shown<EnrollFragment>()!!.also { it.scanned(qr) }
}

/** The app starts again, as after its process ended. */
fun restart(intent: Intent.() -> Unit = {}): ContainerActivity {
    ContainerActivity.isAlive = false
    return startFromLauncher(intent).get()
}

/** The shown information, confirmation or rejection: its text, once its button is tapped. */
fun ContainerActivity.acknowledge(): String {
    val screen = shown<TSInformationFragment<*>>()!!
    val text = screen.requireView().findViewById<TextView>(SdkR.id.ts_promise_confirmation_tv_content).text.toString()
    screen.tap(SdkR.id.ts_promise_confirmation_btn_positive)
    return text
}

/** Registers [password] on the password registration screen. */
fun ContainerActivity.registerPassword(password: String) {
    val screen = shown<com.ts.sdk.ui.controlflow.session.authenticator.password.TSPasswordFragment<*>>()!!
    screen.type(SdkR.id.ts_input_et, password)
    screen.type(SdkR.id.ts_input_et_verify, password)
    screen.tap(SdkR.id.ts_input_btn_send)
}

/** A new user enrols by QR from the app's start and reaches the home. */
fun enrolByQr(password: String = "Secret123"): ContainerActivity {
    val container = startFromLauncher().get()
    container.scan(ENROL_QR)
    container.registerPassword(password)
    container.shown<BindSuccessFragment>()!!.tap(R.id.btn_success_continue)
    return container
}

@RunWith(RobolectricTestRunner::class)
class EnrolTest {

    @Before
    fun noContainerYet() {
        ContainerActivity.isAlive = false
    }

    @Test
    fun aGoodQrBindsTheUserAndOpensTheHome() {
        val container = enrolByQr()

        assertTrue(container.shown<BoundUserIntroFragment>() != null)
        assertEquals(listOf("mario.rossi"), TransmitSDK.getInstance().boundUserIds)
        assertTrue(visibleTexts(container.window.decorView).contains("Mario Rossi"))
    }

    @Test
    fun aTextThatIsNoEnrolmentQrIsRefusedAndAnUnknownTicketFails() {
        val container = startFromLauncher().get()
        val enrol = container.scan("https://localhost/menu")
        val hint = enrol.requireView().findViewById<TextView>(R.id.ftv_qr_hint)
        assertEquals(container.getString(R.string.enroll_wrong_qr), hint.text.toString())
        // the scanner starts again, on the same screen: the next text is taken
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        enrol.scanned(ENROL_QR.replace("T-1001", "T-9999"))
        assertEquals("This enrolment code is unknown or was already used.", container.acknowledge())
        val failed = container.getString(R.string.enroll_enrollment_failed, container.getString(R.string.sa_error_policy_rejection))
        assertTrue(visibleTexts(container.window.decorView).contains(failed))
        assertTrue(TransmitSDK.getInstance().boundUserIds.isEmpty())
    }

    @Test
    fun aDynamicLinkEnrolsOnceTheEnrolButtonIsTapped() {
        val link = ENROL_QR.replace("T-1001", "T-1002")
        // Play services hands the link's data to the launched app in this extra
        val container = startFromLauncher {
            val data = DynamicLinkData(null, link, 0, 0L, null, null)
            SafeParcelableSerializer.serializeToIntentExtra(data, this, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
        }.get()
        assertEquals(link, container.intent.getStringExtra(ContainerActivity.ARG_DEEPLINK_URL))

        container.shown<EnrollIntroFragment>()!!.tap(R.id.enroll_btn)
        assertNull(container.intent.getStringExtra(ContainerActivity.ARG_DEEPLINK_URL))
        container.registerPassword("Secret123")
        container.shown<BindSuccessFragment>()!!.tap(R.id.btn_success_continue)
        assertEquals(listOf("mario.rossi"), TransmitSDK.getInstance().boundUserIds)
    }

    @Test
    fun anInitializeLinkReplacesTheSavedConnectionAndClearsTheDevice() {
        enrolByQr()
        val container = restart {
            action = Intent.ACTION_VIEW
            data = Uri.parse("tseac://v1initialize?server_url=localhost%3A8443&aid=eac_app&token_name=mobile" +
                "&token=n3w-t0ken&secured=1&realm=eac&crypto=none")
        }

        val saved = TransmitInit.getPref(container)
        assertEquals("https://localhost:8443", saved.getString(PrefKeys.CONNECTION_URL, null))
        assertEquals("n3w-t0ken", saved.getString(PrefKeys.CONNECTION_TOKEN, null))
        assertTrue(TransmitSDK.getInstance().boundUserIds.isEmpty())
        assertTrue(container.shown<EnrollIntroFragment>() != null)

        // a link that leaves out whether the server is secured is refused at once, before the splash's timer,
        // and the saved connection stays
        ContainerActivity.isAlive = false
        val refusing = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW,
            Uri.parse("tseac://v1initialize?server_url=localhost%3A9443&aid=eac_app&token_name=mobile&token=t&realm=eac"))).setup().get()
        idle()
        val started = generateSequence { shadowOf(refusing).nextStartedActivity }.toList()
        assertTrue(started.any { it.component?.className == ContainerActivity::class.java.name })
        assertEquals("https://localhost:8443", saved.getString(PrefKeys.CONNECTION_URL, null))
    }

    @Test
    fun theProvisionedServerIsSavedAndThePolicyRunsAgainThere() {
        // the QR names https://localhost:443, the provisioning https://localhost:8443: the app saves that
        // and runs the policy again, against it
        val container = startFromLauncher().get()
        container.scan(ENROL_QR.replace("localhost:8443", "localhost:443").replace("T-1001", "T-1003"))
        container.registerPassword("Secret123")
        container.shown<BindSuccessFragment>()!!.tap(R.id.btn_success_continue)

        val saved = TransmitInit.getPref(container)
        assertEquals("https://localhost:8443", saved.getString(PrefKeys.CONNECTION_URL, null))
        assertEquals(listOf("mario.rossi"), TransmitSDK.getInstance().boundUserIds)
        restart()
        assertEquals("Zalrivia Bank", splash.findViewById<TextView>(R.id.tv_splash_company_name).text.toString())
    }
}
