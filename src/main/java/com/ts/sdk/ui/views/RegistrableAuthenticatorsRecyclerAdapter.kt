/*
 * Turns a list of TSDAuthenticator items into RecyclerView rows whose kind depends on the item's
 * AuthenticatorDescription state. getItemViewType maps each position to a KEY_ code,
 * onCreateViewHolderWithStyle builds the matching holder class and links it to this adapter, and
 * onBindViewHolder fills in the title, icon, accessibility text and click handler. Row, title,
 * description and icon styles are built lazily, once each, from the style bundle. Items whose data
 * holder is not an AuthenticatorDescription are shown as regular rows.
 */
package com.ts.sdk.ui.views

import android.view.ViewGroup
import androidx.annotation.AttrRes
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.UIStyle
import com.ts.sdk.ui.R.string.ts_accessibility_authenticator_list_default
import com.ts.sdk.ui.R.string.ts_accessibility_authenticator_list_disabled
import com.ts.sdk.ui.R.string.ts_accessibility_authenticator_list_enabled
import com.ts.sdk.ui.R.string.ts_accessibility_authenticator_list_locked
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.TSBranding

open class RegistrableAuthenticatorsRecyclerAdapter<DataHolder>(
    styleBundle: StyleBundle,
    protected val list: List<TSDAuthenticator<DataHolder>>,
    protected val onClick: (TSDAuthenticator<DataHolder>, Int) -> Unit,
    @AttrRes protected val unregisteredItemColor: Int = android.R.attr.textColorSecondary
) : AdapterWithStyleBundle<AuthenticatorViewHolder<DataHolder>>(styleBundle), TSBranding {

    override val uiContext: UIContext
        get() = styleBundle.uiContext

    override fun getItemCount() = list.size

    companion object {
        @JvmStatic protected val KEY_LOCKED = 100
        @JvmStatic protected val KEY_DISABLED = 110
        @JvmStatic protected val KEY_REGULAR = 120
        @JvmStatic protected val KEY_BOLD = 130
        @JvmStatic protected val KEY_DEFAULT = 131
    }

    /**
     * Checks run in order: locked beats unregistered, which beats default. For example, a locked,
     * unregistered item gets KEY_LOCKED (100), and a registered default one gets KEY_DEFAULT
     * (131).
     */
    override fun getItemViewType(position: Int): Int =
        (list[position].dataHolder as? AuthenticatorDescription)?.let {
            if (it.locked) KEY_LOCKED
            else if (!it.registered) KEY_DISABLED
            else if (it.defaultAuthenticator) KEY_DEFAULT
            else KEY_REGULAR
        } ?: KEY_REGULAR


    /**
     * Any code other than the five keys throws, so a subclass overriding getItemViewType must
     * return one of them.
     */
    override fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): AuthenticatorViewHolder<DataHolder> = when (viewType){
        KEY_LOCKED -> LockedAuthenticatorViewHolder<DataHolder>(parent)
        KEY_DISABLED -> DisabledAuthenticatorViewHolder<DataHolder>(parent)
        KEY_BOLD -> BoldAuthenticatorViewHolder<DataHolder>(parent)
        KEY_DEFAULT -> DefaultAuthenticatorViewHolder<DataHolder>(parent)
        KEY_REGULAR -> AuthenticatorViewHolder<DataHolder>(parent)
        else -> throw DefaultUIHandlerUnsupportedException("Unsupported viewType $viewType")
    }.also {
        // Gives each new holder this adapter, so the holder can reach the adapter's state, such as
        // the lazy styles.
        it.adapter = this
    }

    /**
     * Each style is computed on first read and then cached, so styleBundle must be usable by then.
     */
    internal val rowStyle: UIStyle by lazy { getRowStyle() }
    internal val rowHighlightedStyle: UIStyle by lazy { getRowStyle("highlighted") }
    internal val rowDisabledStyle: UIStyle by lazy { getRowStyle("disabled") }
    internal val rowLockedStyle: UIStyle by lazy { getRowStyle("locked") }

    internal val titleStyle: UIStyle by lazy { getRowStyle("title") }
    internal val titleHighlightedStyle: UIStyle by lazy { getRowStyle("title", "highlighted") }
    internal val titleDisabledStyle: UIStyle by lazy { getRowStyle("title", "disabled") }
    internal val descriptionStyle: UIStyle by lazy { getRowStyle("description") }

    internal val iconStyle: UIStyle by lazy { getRowStyle("icon") }
    internal val iconHighlightedStyle: UIStyle by lazy { getRowStyle("icon", "highlighted") }
    internal val iconDisabledStyle: UIStyle by lazy { getRowStyle("icon", "disabled") }


    override fun onBindViewHolder(h: AuthenticatorViewHolder<DataHolder>, position: Int) = list[position].let { item ->
        h.tvTitle.text = item.title

        // Calls getItemViewType again, so subclass overrides also choose the text. Bold and
        // regular rows share the enabled text, and unknown codes throw here as well.
        val res = when( getItemViewType(position)){
            KEY_LOCKED -> ts_accessibility_authenticator_list_locked
            KEY_DISABLED -> ts_accessibility_authenticator_list_disabled
            KEY_BOLD -> ts_accessibility_authenticator_list_enabled
            KEY_DEFAULT -> ts_accessibility_authenticator_list_default
            KEY_REGULAR -> ts_accessibility_authenticator_list_enabled
            else ->  throw DefaultUIHandlerUnsupportedException("Unsupported viewType")
        }
        // Passes the item title as the argument to the chosen accessibility string.
        val text = h.itemView.formatString(uiContext, res, item.title)
        h.itemView.contentDescription = text

        h.ivIcon.setImageDrawable(item.icon)
        // The click hands back the item and the position captured when this row was bound.
        h.itemView.setOnClickListener { onClick(item, position) }
    }
}
