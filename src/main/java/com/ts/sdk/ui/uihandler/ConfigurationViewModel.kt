/*
 * Describes a view model that lists configurable authenticators and lets a screen register,
 * unregister, re-register or set a new default, with one result observer per action carrying a
 * TSDCompletion typed on the authenticator.
 */
package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData

import com.ts.mobile.sdk.ConfigurableAuthenticator

interface ConfigurationViewModel :
        BaseViewModel, BaseViewModelWithRefresh, BaseViewModelWithAuthenticators<TSDAuthenticator<ConfigurableAuthenticator>> {
    val unregisterResultObserver: LiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>>
    val registerResultObserver: LiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>>
    val reregisterResultObserver: LiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>>
    val newDefaultResultObserver: LiveData<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>>

    /**
     * Each request pairs with the result observer of the same action name above.
     */
    fun requestRegister(authenticator: TSDAuthenticator<ConfigurableAuthenticator>)
    fun requestUnregister(authenticator: TSDAuthenticator<ConfigurableAuthenticator>)
    fun requestReregister(authenticator: TSDAuthenticator<ConfigurableAuthenticator>)
    fun requestNewDefaultAuthenticator(authenticator: TSDAuthenticator<ConfigurableAuthenticator>)
}
