package com.ts.sdk.ui.controlflow.session.authenticator.pincode

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.PinInput
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorSession
import com.ts.sdk.ui.uihandler.PincodeAuthenticatorViewModel

/**
 * Provides a simple pin authentication with a configurable number of digits.
 */
open class TSPincodeSession(
    /**
     * Length of the PIN code
     */
    val pinLength: Int,
    fragmentClass: Class<out Fragment> = TSPincodeFragment::class.java,
    viewModelClass: Class<out PincodeAuthenticatorViewModel> = TSPincodeViewModel::class.java
) : TSAuthenticatorSession<PinInput>(fragmentClass, viewModelClass)
