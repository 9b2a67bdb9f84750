/*
 * Pairs one SDK recovery option with a localized label so the same object works both as a map
 * entry and as a titled list item. The key is the recovery itself, and the value is built once, at
 * construction, from a string resource chosen by the recovery kind and passed through formatString
 * with the UI context. The recovery and title properties just read back the key and the value.
 */
package com.ts.sdk.ui.uihandler

import android.content.Context
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.R

class TSDAuthenticationErrorRecovery(
    context: Context,
    uiContext: UIContext,
    recovery: AuthenticationErrorRecovery,
    error: AuthenticationError? = null
) : Map.Entry<AuthenticationErrorRecovery, String>, TSDItem {
    override val key: AuthenticationErrorRecovery = recovery

    /**
     * The when has no else branch, so any new recovery kind would need its own resource branch
     * here before this compiles.
     */
    override val value = context.formatString(
        uiContext,
        when (recovery) {
            AuthenticationErrorRecovery.RetryAuthenticator -> R.string.ts_gen_retry_authenticator
            AuthenticationErrorRecovery.SelectAuthenticator -> R.string.ts_gen_select_authenticator
            AuthenticationErrorRecovery.ChangeAuthenticator -> R.string.ts_gen_change_authenticator
            AuthenticationErrorRecovery.Fail -> R.string.ts_gen_cancel_authentication
        }
    )

    val recovery get() = this.key

    override val title get() = this.value
}
