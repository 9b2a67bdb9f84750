package com.ts.sdk.ui.base.mvvm

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.TargetBasedAuthenticatorInput
import com.ts.mobile.sdk.UIAuthenticatorSessionTargetBased
import com.ts.sdk.ui.uihandler.TargetBasedAuthenticatorBaseViewModel

/**
 * Basic class not intended to be used directly by custom journey action clients.
 * Implements TargetBasedAuthenticator Session logic
 */
abstract class TSTargetsAuthenticatorSession<InputType: InputResponseType, TargetType: AuthenticatorTarget>(
    fragmentClass: Class<out Fragment>,
    viewModelClass: Class<out TargetBasedAuthenticatorBaseViewModel<InputType, TargetType>>
) : TSAuthenticatorSession<TargetBasedAuthenticatorInput<InputType, TargetType>>(fragmentClass, viewModelClass),
    UIAuthenticatorSessionTargetBased<InputType, TargetType>
