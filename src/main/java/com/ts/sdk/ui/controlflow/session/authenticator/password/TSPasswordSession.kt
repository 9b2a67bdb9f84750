package com.ts.sdk.ui.controlflow.session.authenticator.password

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.PasswordInput
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorSession
import com.ts.sdk.ui.uihandler.AuthenticatorBaseViewModel

/**
 * Session of a password provider.
 */
open class TSPasswordSession @JvmOverloads constructor(
    fragmentClass: Class<out Fragment> = TSPasswordFragment::class.java,
    viewModelClass: Class<out AuthenticatorBaseViewModel<in PasswordInput>> = TSPasswordViewModel::class.java
) : TSAuthenticatorSession<PasswordInput>(fragmentClass, viewModelClass)
