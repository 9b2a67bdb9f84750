package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData

import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.ControlRequestType
import com.ts.mobile.sdk.InputResponseType

/**
 * Generic interface for an authenticator-based viewModel.
 * This means it is linked to a single [TSDAuthenticatorSession] object
 * and can change the behaviour of the session or handle expiry or errors in it.
 */
interface AuthenticatorBaseViewModel<InputType : InputResponseType> :
        ViewModelWithEscapeOptions, BaseViewModelWithError {
    val authenticator: TSDAuthenticatorSession<AuthenticatorDescription>
    /**
     * Unit payload: each emission only signals that the authenticator session restarted.
     */
    val authenticatorRestartObserver: LiveData<Unit>
    /**
     * Emits the session mode that was current when the session expired.
     */
    val authenticatorExpiredObserver: LiveData<AuthenticatorSessionMode>
    val currentMode: AuthenticatorSessionMode
    /**
     * Input type is fixed by the InputType parameter, so each authenticator view model only
     * accepts its own response kind.
     */
    fun provideInput(input: InputType)
    fun provideControlRequest(type: ControlRequestType)
}
