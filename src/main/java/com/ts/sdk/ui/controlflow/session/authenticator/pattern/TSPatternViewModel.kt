package com.ts.sdk.ui.controlflow.session.authenticator.pattern

import com.ts.mobile.sdk.PatternInput
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.PatternAuthenticatorViewModel

/**
 * View model to support [TSPatternFragment]: the grid size is the one the session was created with.
 */
open class TSPatternViewModel<Session : TSPatternSession> : TSAuthenticatorViewModel<PatternInput, Session>(),
    PatternAuthenticatorViewModel {

    override val patternWidth: Int
        get() = session.widthSize

    override val patternHeight: Int
        get() = session.heightSize
}
