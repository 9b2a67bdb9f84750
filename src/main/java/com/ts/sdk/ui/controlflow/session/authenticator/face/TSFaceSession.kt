/*
 * Builds the face authenticator session from a fragment class and a view-model class typed to
 * camera responses and acquisition step descriptions. By default these are the AUTHENTICATOR_FACE
 * screen's class and TSFaceViewModel, and either can be replaced through the constructor.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.face

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.CameraAcquisitionStepDescription
import com.ts.mobile.sdk.CameraInputResponse
import com.ts.sdk.ui.base.mvvm.TSMultiAuthenticatorSession
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.MultiInputAuthenticatorBaseViewModel

class TSFaceSession(
        fragmentClass : Class<out Fragment> = DefaultUIScreens.AUTHENTICATOR_FACE.defaultClass,
        viewModelClass : Class<out MultiInputAuthenticatorBaseViewModel<CameraInputResponse, CameraAcquisitionStepDescription>> = TSFaceViewModel::class.java) : TSMultiAuthenticatorSession<CameraInputResponse, CameraAcquisitionStepDescription>(fragmentClass, viewModelClass)
