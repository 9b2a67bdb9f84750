package com.zalrivia.eac

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ts.mobile.sdk.TransmitSDK
import com.ts.sdk.ui.R as SdkR
import com.ts.sdk.ui.views.QrScannerView
import com.zalrivia.eac.act.ContainerActivity
import com.zalrivia.eac.bound.BoundUserIntroFragment
import com.zalrivia.eac.enroll.BindSuccessFragment
import com.zalrivia.eac.enroll.EnrollFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

/** The enrol intro's button, then the scanner's listener gets the decoded text of [qr]. */
fun ContainerActivity.scan(qr: String): EnrollFragment {
    findViewById<View>(R.id.enroll_btn)?.takeIf { it.isShown }?.performClick()
    val enrol = shown<EnrollFragment>()!!
    val scanner = enrol.requireView().findViewById<QrScannerView>(R.id.ts_qr_scanner_view)
    scanner.listener.onAcquisitionComplete(scanner, qr)
    idle()
    return enrol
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
}
