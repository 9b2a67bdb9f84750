package com.ts.sdk.ui.controlflow.session.authenticator.password

import com.ts.mobile.sdk.PasswordInput
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorViewModel

/**
 * View model to support [com.ts.sdk.ui.controlflow.session.authenticator.password.TSPasswordFragment].
 */
open class TSPasswordViewModel<Session : TSPasswordSession> : TSAuthenticatorViewModel<PasswordInput, Session>()
