package com.ts.sdk.ui.controlflow.session.authenticator.password

import com.ts.mobile.sdk.Fido2InputResponse
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorViewModel

/**
 * View model to support [com.ts.sdk.ui.controlflow.session.authenticator.password.TSFido2Fragment].
 */
open class TSFido2ViewModel<Session : TSFido2Session> : TSAuthenticatorViewModel<Fido2InputResponse, Session>()
