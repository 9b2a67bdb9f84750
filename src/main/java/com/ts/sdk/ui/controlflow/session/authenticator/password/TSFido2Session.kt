package com.ts.sdk.ui.controlflow.session.authenticator.password

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.Fido2InputResponse
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorSession

/**
 * Session of a FIDO2 provider.
 */
open class TSFido2Session @JvmOverloads constructor(
    fragmentClass: Class<out Fragment> = TSFido2Fragment::class.java,
    viewModelClass: Class<out TSFido2ViewModel<*>> = TSFido2ViewModel::class.java
) : TSAuthenticatorSession<Fido2InputResponse>(fragmentClass, viewModelClass)
