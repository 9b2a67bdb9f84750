package com.ts.sdk.ui.controlflow.session.authenticator.pincode

import com.ts.mobile.sdk.PinInput
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.PincodeAuthenticatorViewModel

/**
 * View model to support [TSPincodeFragment]: the code length is the one the session was created with.
 */
open class TSPincodeViewModel<Session : TSPincodeSession> : TSAuthenticatorViewModel<PinInput, Session>(),
    PincodeAuthenticatorViewModel {

    override val codeLength: Int
        get() = session.pinLength
}
