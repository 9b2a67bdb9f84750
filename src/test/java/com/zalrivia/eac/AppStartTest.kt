package com.zalrivia.eac

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import com.zalrivia.eac.act.ContainerActivity
import com.zalrivia.eac.act.SplashActivity
import com.zalrivia.eac.customs.TransmitInit
import com.ts.mobile.sdk.SDKConnectionSettings
import com.ts.sharedui.arch.DefaultUIInit
import com.zalrivia.eac.enroll.EnrollIntroFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The splash screen of the last start. */
lateinit var splash: SplashActivity

/**
 * Starts the app as a tap on its launcher icon does: the application from the manifest, the splash
 * screen, its timer, then the activity that the splash screen starts. [intent] may add what another
 * app hands in (a link).
 */
fun startFromLauncher(intent: Intent.() -> Unit = {}): ActivityController<ContainerActivity> {
    val app = RuntimeEnvironment.getApplication()
    // the platform creates the manifest's providers at process start, Robolectric does not
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
    val launcherIntent = Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(app, SplashActivity::class.java.name)
        .apply(intent)
    val controller = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent).setup()
    splash = controller.get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    val next = shadowOf(splash).nextStartedActivity
    // the splash finished itself when it started the next activity: the system destroys it
    controller.pause().stop().destroy()
    val container = Robolectric.buildActivity(ContainerActivity::class.java, next).setup()
    shadowOf(Looper.getMainLooper()).idle()
    return container
}

/**
 * The texts of the shown views, top to bottom.
 */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is android.view.ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun noContainerYet() {
        // the flag lives in a companion object, which outlasts a test
        ContainerActivity.isAlive = false
    }

    @Test
    fun leavingTheSplashBeforeItsTimerOpensNothing() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun freshInstallShowsTheEnrolIntroAfterTheSplash() {
        val container = startFromLauncher().get()

        assertTrue(container.fcm.findCurrentFragment() is EnrollIntroFragment)
        assertTrue(container.findViewById<View>(R.id.enroll_btn).isShown)
        assertTrue(visibleTexts(container.window.decorView).contains(container.getString(R.string.enroll_intro_button)))
    }

    @Test
    fun aSavedConnectionInitializesTheSdkAtStartAndTheSplashMovesOnAtOnce() {
        val app = RuntimeEnvironment.getApplication() as MainApp
        val saved = SDKConnectionSettings.create("https://auth.example.invalid:8443", "eac_app", "mobile", "s3cr3t")
            .apply { realm = "eac" }
        DefaultUIInit.commitConnection(app, saved, TransmitInit.getPref(app))
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        // a cold start of the application with the connection saved
        app.onCreate()

        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // initialized: the splash screen does not wait for its timer
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
