/*
 * Groups the UI context, screen and session mode used for styling; mode defaults to
 * Authentication.
 */
package com.ts.sdk.ui.views.styles

import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.uihandler.DefaultUIScreen

data class StyleBundle(
    val uiContext: UIContext,
    val screenName: DefaultUIScreen,
    val mode: AuthenticatorSessionMode = AuthenticatorSessionMode.Authentication
)
