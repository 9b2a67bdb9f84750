/*
 * Shows every authenticator row in the bold style by fixing its view type, with secondary text
 * colour for unregistered items.
 */
package com.ts.sdk.ui.views

import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.views.styles.StyleBundle

open class RegisteredAuthenticatorsRecyclerAdapter<DataHolder>(styleBundle: StyleBundle, list: List<TSDAuthenticator<DataHolder>>, onClick: (TSDAuthenticator<DataHolder>, Int) -> Unit) : RegistrableAuthenticatorsRecyclerAdapter<DataHolder>(styleBundle, list, onClick, android.R.attr.textColorSecondary) {

    /**
     * Every position reports KEY_BOLD, so the parent builds only bold holders and binds the
     * enabled accessibility text.
     */
    override fun getItemViewType(position: Int) = KEY_BOLD
}
