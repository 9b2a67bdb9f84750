/*
 * Runs the face-camera authentication screen by connecting a FaceCameraInputView to the view
 * model. When the view model's step observer emits a step, its acquisition challenges go to the
 * camera view, and sampling starts at once if requestPermission returns true; otherwise it starts
 * from the permission callback. Captured responses go to viewModel.provideInput, and hints appear
 * in the floating toast. Collection errors and error-retry introductions appear as negative text
 * on the intro toolbar.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.face

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.ts.mobile.sdk.CameraAcquisitionStepDescription
import com.ts.mobile.sdk.CameraInputResponse
import com.ts.mobile.sdk.control.BaseCameraInputView
import com.ts.mobile.sdk.control.FaceCameraInputView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.requestPermission
import com.ts.sdk.ui.base.utils.requestPermissionResult
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.MultiInputAuthenticatorBaseViewModel
import com.ts.sdk.ui.views.FloatingToastView
import timber.log.Timber

class TSFaceFragment<VM : MultiInputAuthenticatorBaseViewModel<CameraInputResponse, CameraAcquisitionStepDescription>> :
        TSAuthenticatorFragment<VM>() {

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_FACE

    /**
     * Both views are bound in onViewCreated, so reading them earlier, including from a permission
     * result, throws UninitializedPropertyAccessException.
     */
    protected lateinit var ftvHint: FloatingToastView
    protected lateinit var ivFaceCamera: FaceCameraInputView

    override fun provideLayoutView() = R.layout.ts_authenticator_face

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ftvHint = view.findViewById(R.id.ts_session_ftv_face)
        // Styling is applied as soon as the view is found, before any hint text is set on it.
        ftvHint.applyStyleBundle(styleBundle)
        ivFaceCamera = view.findViewById<FaceCameraInputView>(R.id.ts_session_iv_camera).apply {
            setListener(object : BaseCameraInputView.Listener {
                override fun onResponseCollected(response: CameraInputResponse) {
                    // Each collected response goes straight to the view model, which completes the
                    // session's pending positive promise with it.
                    viewModel.provideInput(response)
                }

                override fun onHintsChanged(hints: MutableList<String>) {
                    // Each pass overwrites the text, so only the last hint in the list stays
                    // visible; an empty list leaves the previous hint showing.
                    hints.forEach {
                        ftvHint.text = it
                    }
                }

                override fun onResponseCollectionError(error: Throwable) {
                    // An error whose message is null is dropped and nothing is shown.
                    error.message?.let {
                        toolbarIntro.setNegativeText(it)
                    }
                }
            })
            // Keep the hint drawn above the camera preview after each layout pass
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                ftvHint.bringToFront()
            }
        }

        observe(viewModel.errorRetryObserver, Observer { e ->
            toolbarIntro.setNegativeText(e.introductions)
        })

        observe(viewModel.stepObserver,
                Observer {
                    Timber.d("onViewCreated() challenge received")
                    // Null step emissions are ignored, and the camera keeps its previous
                    // challenges.
                    if (it != null) {
                        Timber.d("onViewCreated() challenge received and start sampling")
                        ivFaceCamera.apply {
                            Timber.d("onViewCreated() apply challenge and start sampling")
                            acquisitionChallenges = it.description.acquisitionChallenges
                            // When requestPermission does not return true, sampling is left to
                            // onRequestPermissionsResult.
                            if (this@TSFaceFragment.requestPermission(
                                            Manifest.permission.CAMERA)) {
                                startSampling()
                            }
                            // Indicators and acquisition are switched on whatever the permission
                            // outcome, so they may be on before sampling has started.
                            showIndicators = true
                            acquisitionEnabled = true
                        }
                    }
                })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Sampling starts only when requestPermissionResult returns true for this request code and
        // its grant results.
        if (requestPermissionResult(
                        requestCode,
                        grantResults,
                        R.string.ts_authenticator_voice_request_audio_permission)) {
            Timber.i("Camera permission granted")
            ivFaceCamera.startSampling()
        }
    }

    /**
     * Returns true for every permission name passed in.
     */
    override fun shouldShowRequestPermissionRationale(permission: String) = true
}
