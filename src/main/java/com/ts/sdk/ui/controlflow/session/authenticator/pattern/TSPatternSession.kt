package com.ts.sdk.ui.controlflow.session.authenticator.pattern

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.PatternInput
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorSession
import com.ts.sdk.ui.uihandler.PatternAuthenticatorViewModel

/**
 * `TSPatternSession` lets you describe a session which will handle the Pattern authenticator instantiation in the User Interface layer and
 * handle the feedback from the UI.
 *
 * It specifically define the size of the pattern, and can be extended to override the default
 * Fragment and ViewModel implementations.
 *
 * @constructor TSPatternSession creates a new session to handle the Pattern authenticator instantiation.
 */
open class TSPatternSession(
    val widthSize: Int,
    val heightSize: Int,
    fragmentClass: Class<out Fragment> = TSPatternFragment::class.java,
    viewModelClass: Class<out PatternAuthenticatorViewModel> = TSPatternViewModel::class.java
) : TSAuthenticatorSession<PatternInput>(fragmentClass, viewModelClass)
