/*
 * Robolectric tests that add each device sign-in authenticator (biometric prompt, fingerprint,
 * face, voice and security key) through the promotion screens, then sign in with it, covering
 * refused, cancelled and invalidated checks. Each platform input is answered at its edge:
 * ShadowBiometricPrompt settles prompts, pictures go straight to the face camera view's listener,
 * ShadowAudioRecord feeds PCM bytes to the recorder, and touchKey answers the request of the
 * host's FIDO2 activity through ShadowFido2ApiClient. Every test first runs enrolByQr, then add.
 * In the shown tests each add is answered twice, once for registration and once for the sign-in
 * step that follows, before atHome is checked.
 */
package com.zalrivia.eac

import android.Manifest
import android.app.Activity
import android.hardware.biometrics.BiometricPrompt
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.CameraInputResponse
import com.ts.mobile.sdk.control.FaceCameraInputView
import com.ts.sdk.ui.R as SdkR
import com.ts.sdkhost.impl.Fido2CommActivity
import com.ts.sdk.ui.controlflow.session.authenticator.face.TSFaceFragment
import com.ts.sdk.ui.controlflow.session.authenticator.password.TSFido2Fragment
import com.ts.sdk.ui.controlflow.session.authenticator.fingerprint.TSFingerprintDialogFragment
import com.ts.sdk.ui.controlflow.session.authenticator.voice.TSVoiceFragment
import com.ts.sdk.ui.controlflow.promise.sa.TSSelectAuthenticatorFragment
import com.ts.sdk.ui.controlflow.session.promotion.TSPromotionFragment
import com.ts.sdk.ui.controlflow.session.promotion.introduction.TSPromotionIntroductionFragment
import com.ts.sdk.ui.views.base.TSActionsDialogFragment
import com.zalrivia.eac.act.ContainerActivity
import com.zalrivia.eac.bound.BoundUserIntroFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowBiometricPrompt
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The row of the list that shows [text], if any. */
private fun RecyclerView.row(text: String): View? {
    // Measures and lays out the list at 1080 × 4000 pixels so that its rows exist as children;
    // unlike menu, it does not idle first.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it) }.firstOrNull { text in it.texts() }
}

/**
 * Throws if no row shows the text; otherwise clicks the row, idles, and returns performClick's
 * result.
 */
private fun RecyclerView.tap(text: String) = row(text)!!.performClick().also { idle() }

/** Adds the device sign-in [name] from the menu, as the promotion offers it. */
private fun ContainerActivity.add(name: String) {
    // The menu entry leads to the promotion introduction, whose continue button opens the list of
    // authenticators, where the named one is tapped.
    menu("Device sign-in", "Add a device sign-in")
    shown<TSPromotionIntroductionFragment<*>>()!!.tap(SdkR.id.ts_session_promotion_btn_continue)
    shown<TSPromotionFragment<*>>()!!.requireView().findViewById<RecyclerView>(SdkR.id.ts_session_promotion_rv).tap(name)
}

@RunWith(RobolectricTestRunner::class)
class DeviceAuthenticatorsTest {

    @Before
    fun noContainerYet() {
        ContainerActivity.isAlive = false
    }

    /**
     * Opens the sign-in entry; the prompt or screen it shows is what each test answers next.
     */
    private fun ContainerActivity.signIn() = menu("Device sign-in", "Sign in with this device")

    /**
     * True when the bound user intro screen is shown.
     */
    private fun ContainerActivity.atHome() = shown<BoundUserIntroFragment>() != null

    @Test
    fun deviceBiometricsSignTheServersChallengeAndAFailedCheckIsRefused() {
        val container = enrolByQr()

        container.add("Device biometrics")
        // The first prompt registers, and its success leads straight to a second prompt.
        assertEquals("Register biometrics", ShadowBiometricPrompt.getCurrentPrompt()?.title)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        // the policy's sign-in step follows at once
        assertEquals("Biometric login", ShadowBiometricPrompt.getCurrentPrompt()?.title)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertTrue(container.atHome())

        container.signIn()
        val first = ShadowBiometricPrompt.getCurrentPrompt()
        // One failed match, then a lockout error ends the session; instead of failing the run, the
        // SDK shows a new prompt.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
        idle()
        // refused: the session retries with a new check
        assertNotSame(first, ShadowBiometricPrompt.getCurrentPrompt())
        assertEquals("Biometric login", ShadowBiometricPrompt.getCurrentPrompt()?.title)
    }

    @Test
    fun fingerprintShowsItsScreenUnlocksTheKeyAndACancelledTouchAsksAgain() {
        val container = enrolByQr()

        container.add("Fingerprint")
        // Fingerprint shows the SDK's own dialog fragment as well as the system prompt.
        assertTrue(container.supportFragmentManager.fragments.any { it is TSFingerprintDialogFragment<*> })
        // on Android 10 and later the host's biometric keys are checked by the system's prompt
        assertEquals("Touch the fingerprint sensor", ShadowBiometricPrompt.getCurrentPrompt()?.title)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertTrue(container.atHome())

        container.signIn()
        val first = ShadowBiometricPrompt.getCurrentPrompt()
        // A cancelled prompt brings up a choice dialog, where "Try again" opens a new prompt, a
        // different object from the first.
        ShadowBiometricPrompt.cancelCurrentSession()
        idle()
        container.choose("Try again")
        assertNotSame(first, ShadowBiometricPrompt.getCurrentPrompt())
    }

    @Test
    fun aCancelledCheckOffersThePasswordAsFallbackOrEndsTheRun() {
        val container = enrolByQr()
        container.add("Device biometrics")
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        // the policy's sign-in step: its check is cancelled
        ShadowBiometricPrompt.cancelCurrentSession()
        idle()
        // The dialog names the authenticator that is unavailable and offers the fallback, which
        // leads to a password entry.
        assertTrue("Device biometrics is not available" in container.choice().texts())
        container.choose("Use the fallback authenticator")
        container.signIn("Secret123")
        assertNotNull(container.viewModel.authenticationObserver.completed)

        container.signIn()
        ShadowBiometricPrompt.cancelCurrentSession()
        idle()
        // Choosing Cancel instead ends the run, rejected with UserCanceled.
        container.choose("Cancel")
        assertEquals(AuthenticationErrorCode.UserCanceled, container.viewModel.authenticationObserver.rejected?.errorCode)
    }

    @Test
    fun aKeyGoneFromTheDeviceIsToldAndUnregisteredAndTheSignInGoesOnWithTheRest() {
        val container = enrolByQr()
        container.add("Device biometrics")
        // Both the registration prompt and the sign-in prompt succeed.
        repeat(2) { ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully(); idle() }
        container.add("Fingerprint")
        // After the second authenticator registers, the selection screen asks which one signs in,
        // and Fingerprint is picked.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        container.shown<TSSelectAuthenticatorFragment<*>>()!!.list(SdkR.id.ts_gen_rv).tapRow("Fingerprint")
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        // the device no longer holds the fingerprint's key, as after a change of its biometric enrolment
        host().deleteKeyPair("mario.rossi.fingerprint")

        container.signIn()
        val told = container.choice()
        // The choice dialog reports the invalidated authenticator, and its default button
        // acknowledges it.
        assertTrue("Fingerprint was invalidated" in told.texts())
        told.findViewById<View>(SdkR.id.ts_view_btn_default_cta).performClick()
        idle()
        // unregistered: device biometrics, the one left, is asked for at once
        assertEquals("Biometric login", ShadowBiometricPrompt.getCurrentPrompt()?.title)
    }

    @Test
    fun faceTakesTheCamerasPictureAndAnotherFaceIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val container = enrolByQr()

        container.add("Face")
        // The same picture is given twice, and both the registration and the sign-in after it
        // match.
        container.look("Mario's face".toByteArray())
        container.look("Mario's face".toByteArray())
        assertTrue(container.atHome())

        container.signIn()
        // settle = false skips idle, so the refusal text is read before anything else runs.
        container.look("Someone else's face".toByteArray(), settle = false)
        // shown until the camera view reports again (here: that this device has no camera)
        assertTrue(visibleTexts(container.window.decorView).contains("Face not recognised. Please try again."))
    }

    @Test
    fun voiceRecordsTheMicrophoneAndAnotherVoiceIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val container = enrolByQr()

        container.add("Voice")
        // Records 3200 bytes of the repeating pattern 0, 1, …, 6, once for registration and once
        // for the sign-in.
        container.say(ByteArray(3200) { (it % 7).toByte() })
        container.say(ByteArray(3200) { (it % 7).toByte() })
        assertTrue(container.atHome())

        container.signIn()
        // The pattern i % 5 (0, 1, …, 4 repeating) differs from the i % 7 pattern from index 5 on,
        // so this voice is refused.
        container.say(ByteArray(3200) { (it % 5).toByte() })
        assertTrue(visibleTexts(container.window.decorView).contains("The passphrase was not recognised."))
    }

    @Test
    @Config(shadows = [ShadowFido2ApiClient::class])
    fun fido2RegistersASecurityKeyAndAnAnswerToAnotherChallengeIsRefused() {
        val container = enrolByQr()

        container.add("Security key")
        val name = container.shown<TSFido2Fragment<*>>()!!
        // Registration first asks for a name for the key.
        name.type(SdkR.id.ts_input_et, "My key")
        name.tap(SdkR.id.ts_input_btn_send)
        touchKey()
        // the policy's sign-in step follows at once
        container.shown<TSFido2Fragment<*>>()!!.tap(SdkR.id.ts_input_btn_send)
        touchKey()
        assertTrue(container.atHome())

        container.signIn()
        container.shown<TSFido2Fragment<*>>()!!.tap(SdkR.id.ts_input_btn_send)
        // The key answers over another challenge, and the refusal counts as a wrong input with
        // retries left.
        touchKey("another challenge".toByteArray())
        assertTrue(visibleTexts(container.window.decorView).contains("Authentication failed: Wrong input, 2 retries left"))
    }

    /** The security key answers the request that reached the host's FIDO2 activity (for [challenge]: another one). */
    private fun touchKey(challenge: ByteArray? = null) {
        idle()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Takes started activities in order, dropping those before the FIDO2 one; generateSequence
        // stops at the first null, so first throws NoSuchElementException if the queue runs out.
        val started = generateSequence { app.nextStartedActivity }.first { it.component?.className == Fido2CommActivity::class.java.name }
        // Creates and starts the activity from the started intent; the activity then issues its
        // request through an IntentSender.
        val comm = Robolectric.buildActivity(Fido2CommActivity::class.java, started).setup().get()
        val request = shadowOf(comm).lastIntentSenderRequest
        // Delivers the key's answer as the result of that request, under the same request code.
        shadowOf(comm).callOnActivityResult(request.requestCode, Activity.RESULT_OK, ShadowFido2ApiClient.touch(challenge))
        idle()
    }

    /** The shown dialog of choices. */
    private fun ContainerActivity.choice(): View = supportFragmentManager.fragments.filterIsInstance<TSActionsDialogFragment<*>>()
        .single().requireDialog().window!!.decorView

    /** Taps [option] in the shown dialog of choices. */
    private fun ContainerActivity.choose(option: String) =
        choice().findViewById<RecyclerView>(SdkR.id.ts_view_rv_options).tapRow(option)

    /** The camera's picture reaches the face screen's camera view. */
    private fun ContainerActivity.look(picture: ByteArray, settle: Boolean = true) {
        // The picture reaches the listener of the face screen's camera view as a
        // CameraInputResponse, without going through a camera.
        val camera = shown<TSFaceFragment<*>>()!!.requireView().findViewById<FaceCameraInputView>(SdkR.id.ts_session_iv_camera)
        camera.listener.onResponseCollected(CameraInputResponse(picture))
        if (settle) idle()
    }

    /** Holds the record button while the microphone hears [pcm]. */
    private fun ContainerActivity.say(pcm: ByteArray) {
        // Released once the source has handed out its last byte.
        val heard = CountDownLatch(1)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var left = pcm

            override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Each read copies at most the requested size and keeps the rest: 3200 bytes read
                // 1024 at a time come out as 1024, 1024, 1024 and 128, and later reads return 0.
                val n = minOf(size, left.size)
                left.copyInto(audioData, offset, 0, n)
                left = left.copyOfRange(n, left.size)
                if (left.isEmpty()) heard.countDown()
                return n
            }
        })
        val record = shown<TSVoiceFragment>()!!.requireView().findViewById<View>(SdkR.id.ts_voice_iv_record)
        // A down event at (0, 0) and the matching up event after the bytes are heard act as a
        // finger held on the record button.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Waits up to five seconds of real time for the reads; the result is not checked, so the
        // up event is sent either way.
        heard.await(5, TimeUnit.SECONDS)
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
    }
}
