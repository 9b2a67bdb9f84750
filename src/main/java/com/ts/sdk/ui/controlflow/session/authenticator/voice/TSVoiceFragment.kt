/*
 * Runs a press-and-hold voice capture screen: the user reads a passphrase, holds the record image
 * to capture audio, and each collected response goes to the view model. Setup in onViewCreated
 * binds and styles the views and creates the AudioInputController. It then wires two observers:
 * step updates show the passphrase or feedback, and retry errors show a wrong-passphrase message.
 * Touch down starts sampling and release or cancel ends it, and the controller listener forwards
 * results through provideInput. Ending sampling is gated on didStartSampling, so endSampling runs
 * only after startSampling has run at least once. Record-audio permission is requested last.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.voice

import android.Manifest
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ts.mobile.sdk.AudioAcquisitionStepDescription
import com.ts.mobile.sdk.AudioInputResponse
import com.ts.mobile.sdk.control.AudioInputController
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.requestPermission
import com.ts.sdk.ui.base.utils.requestPermissionResult
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.MultiInputAuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticationError
import com.ts.sdk.ui.uihandler.TSDStep
import com.ts.sdk.ui.uihandler.TSDVoiceResponse
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.RippleLayout
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToBodyText
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.tintDrawable
import timber.log.Timber

/** A [TSAuthenticatorFragment] for voice collection. */
open class TSVoiceFragment : TSAuthenticatorFragment<MultiInputAuthenticatorBaseViewModel<AudioInputResponse, AudioAcquisitionStepDescription>>() {
    protected lateinit var tvPassphrase: TextView
    protected lateinit var tvInstructions: TextView
    protected lateinit var tvIndicator: TextView
    protected lateinit var rlRecord: RippleLayout
    protected lateinit var ivRecord: ImageView
    protected lateinit var audioController: AudioInputController
    /**
     * Set by startSampling; stopSampling reads it before calling endSampling, so a release or
     * onStop that comes before any press does not end a session on the controller.
     */
    protected var didStartSampling = false

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_VOICE

    override fun provideLayoutView(): Int? {
        return R.layout.ts_authenticator_voice
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvPassphrase = view.findViewById(R.id.ts_voice_tv_passphrase)
        tvInstructions = view.findViewById(R.id.ts_voice_tv_instructions)
        tvIndicator = view.findViewById(R.id.ts_voice_tv_indicator)
        rlRecord = view.findViewById(R.id.ts_voice_rl_record)
        ivRecord = view.findViewById(R.id.ts_voice_iv_record)

        val styleAttributes = UIStyleAttributes(this)

        // style the body texts
        uiContext.applyStyleToBodyText(styleAttributes, tvPassphrase, tvInstructions)
        // `RippleLayout.Builder` requires an Activity context here
        val builder = RippleLayout.Builder(requireActivity())

        // One style lookup tagged "ripple_button" supplies the tint for the ripple, the indicator
        // text and the record circle, so all three share the same color.
        val rippleStyle = uiContext.getStyle(styleAttributes.copyWithTags("ripple_button"), arrayOf(null))
        builder.rippleColor = rippleStyle.tintColorHex
        rlRecord.build(builder)
        tvIndicator.setText(R.string.ts_authenticator_voice_record_start)
        tvIndicator.setTextColor(rippleStyle.tintColorHex)
        ivRecord.background = rippleStyle.tintDrawable(requireContext(), R.drawable.ts_ic_voice_circle)

        // set up the audio controller and listener
        audioController = AudioInputController(context)

        // as the user can retry voice collection, we need to observe for errors in the viewModel
        observe(viewModel.errorRetryObserver, Observer<TSDAuthenticationError> {
            val message = formatString(TSDVoiceResponse.WRONG_PASSPHRASE.message)
            toolbarIntro.setNegativeText(message)
        })

        // observe the input step for a description of the response required
        observe(viewModel.stepObserver, Observer<TSDStep<AudioAcquisitionStepDescription>?> { step ->
            step ?: return@Observer
            // Lazy, so voiceResponse() and its !! run only in the branch where the passphrase is
            // unchanged; a step that carries a new passphrase never evaluates it.
            val response = lazy { step.voiceResponse()!! }

            val passphrase: CharSequence? = step.name
            // Compares the shown text with the step name. Example: the first step named "P" sets
            // the text; a later step with the same "P" skips this branch and shows the response
            // feedback instead.
            if (tvPassphrase.text != passphrase) {
                // the passphrase is only set when it changes
                tvPassphrase.visibility = View.VISIBLE
                tvPassphrase.text = passphrase
            } else {
                // NONE shows its message as instructions and clears the toolbar message; any other
                // response shows its message as negative toolbar text and hides the instructions.
                if (response.value == TSDVoiceResponse.NONE) {
                    tvInstructions.text = formatString(response.value.message)
                    toolbarIntro.resetToDefaultText()
                    tvInstructions.visibility = View.VISIBLE
                } else {
                    toolbarIntro.setNegativeText(formatString(response.value.message))
                    tvInstructions.visibility = View.GONE
                }
            }
        })

        // onResponseCollected is the only path by which captured audio reaches the view model.
        audioController.listener = object : AudioInputController.Listener {
            override fun onStartedSampling() {
                toolbarIntro.resetToDefaultText()
            }

            override fun onResponseCollected(response: AudioInputResponse) {
                viewModel.provideInput(response)
            }

            // An error without a message leaves the toolbar text as it was.
            override fun onResponseCollectionError(error: Throwable) {
                error.message?.let { toolbarIntro.setNegativeText(it) }
            }
        }

        // Returning true on ACTION_DOWN consumes the gesture, so the view goes on to receive the
        // UP or CANCEL that stops sampling; other actions return false.
        ivRecord.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return when (event.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        stopSampling()
                        true
                    }
                    MotionEvent.ACTION_DOWN -> {
                        startSampling()
                        true
                    }
                    else -> false
                }
            }
        })

        // check for record audio permissions
        requestPermission(Manifest.permission.RECORD_AUDIO)
    }

    /**
     * Leaving the foreground ends any capture in progress, as if the button had been released.
     */
    override fun onStop() {
        super.onStop()
        // stop any ongoing sampling
        stopSampling()
    }

    /**
     * The flag is set only after the controller has been told to start. The indicator then
     * switches to the stop text, and earlier feedback and instructions are cleared.
     */
    protected fun startSampling() {
        Timber.d("startSampling() called")
        audioController.startSampling()
        didStartSampling = true
        rlRecord.startRippleAnimation()
        tvIndicator.setText(R.string.ts_authenticator_voice_record_stop)

        toolbarIntro.resetToDefaultText()
        tvInstructions.visibility = View.GONE
    }

    protected fun stopSampling() {
        Timber.d("stopSampling() called")
        if (didStartSampling) {
            // end sampling must only be called if startSampling was called already
            rlRecord.stopRippleAnimation()
            audioController.endSampling()
            tvIndicator.setText(R.string.ts_authenticator_voice_record_start)
        }
    }

    /**
     * Logs only when requestPermissionResult returns true; the string resource is passed along for
     * the case where access is not granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestPermissionResult(requestCode, grantResults, R.string.ts_authenticator_voice_request_audio_permission)) {
            Timber.i("Audio permission granted")
        }
    }

    /**
     * Reports true for every permission, whatever the system would have answered.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return true
    }
}
