/*
 * Shows a list of configurable authenticators, one row per entry in list, and picks each row's
 * layout from its registration status and default flag. getItemViewType maps an authenticator to
 * one of three view-type constants, onCreateViewHolderWithStyle turns that constant into a holder,
 * and onBindViewHolder fills in the text, icon and action buttons. Clicks go to the shared
 * viewModel: a row tap asks for a new default, and the buttons ask for register or unregister, the
 * latter only after a confirmation dialog. Row, title, icon, description and button styles are
 * resolved lazily from the style bundle the first time each is read.
 */
package com.ts.sdk.ui.controlflow.session.config

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ts.mobile.sdk.AuthenticatorConfigurationAction
import com.ts.mobile.sdk.AuthenticatorRegistrationStatus
import com.ts.mobile.sdk.ConfigurableAuthenticator
import com.ts.mobile.sdk.UIStyle
import com.ts.sdk.ui.R
import com.ts.sdk.ui.uihandler.ConfigurationViewModel
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToText
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.tintColorHex

/**
 * VM is generic so a subclass can pass a more specific view model. list and viewModel are
 * protected so subclasses can read them. The order of list sets row positions.
 */
open class TSConfigurationAdapter<VM : ConfigurationViewModel>(styleBundle: StyleBundle, protected val list: List<TSDAuthenticator<ConfigurableAuthenticator>>, protected val viewModel: VM) : AdapterWithStyleBundle<ConfigVH>(styleBundle) {

    // View types used by getItemViewType
    companion object{
        /**
         * Used only for a registered authenticator that is also the default, and the only type
         * built as DefaultConfigVH.
         */
        const val KEY_UNREGISTER_DEFAULT = 1
        /**
         * KEY_REGISTER and KEY_UNREGISTER both create a plain ConfigVH. Keeping them distinct
         * means a recycled holder is reused only for rows with the same status.
         */
        const val KEY_REGISTER = 11
        const val KEY_UNREGISTER = 12
    }

    /**
     * getRowStyle runs once, on the first read. Later reads return the cached UIStyle.
     */
    internal val rowStyle: UIStyle by lazy { getRowStyle() }
    /**
     * Highlighted variants pass an extra "highlighted" tag after the element tag, if there is one.
     */
    internal val rowHighlightedStyle: UIStyle by lazy { getRowStyle("highlighted") }

    internal val titleStyle: UIStyle by lazy { getRowStyle("title") }
    internal val titleHighlightedStyle: UIStyle by lazy { getRowStyle("title", "highlighted") }

    internal val iconStyle: UIStyle by lazy { getRowStyle("icon") }
    internal val iconHighlightedStyle: UIStyle by lazy { getRowStyle("icon", "highlighted") }

    internal val descStyle: UIStyle by lazy { getRowStyle("description") }

    internal val btnStyle: UIStyle by lazy { getRowStyle("button") }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Any view type other than the three constants throws. A subclass that returns new types from
     * getItemViewType must also handle them here.
     */
    override fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): ConfigVH {
       return when (viewType) {
           KEY_UNREGISTER_DEFAULT -> {
               DefaultConfigVH(parent)
           }
           KEY_REGISTER -> {
               ConfigVH(parent)
           }
           KEY_UNREGISTER -> {
               ConfigVH(parent)
           }
           else -> throw DefaultUIHandlerUnsupportedException("viewType $viewType", "Add viewType to ${this.javaClass.simpleName}")
       }
    }

    /**
     * A Registered default authenticator gives 1, a Registered non-default one gives 12, and every
     * other status gives 11.
     */
    override fun getItemViewType(position: Int): Int {
        val descriptor = list[position].dataHolder.description
        return when (descriptor.registrationStatus) {
            AuthenticatorRegistrationStatus.Registered ->
                if (descriptor.defaultAuthenticator) KEY_UNREGISTER_DEFAULT else KEY_UNREGISTER
            else -> KEY_REGISTER
        }
    }

    /**
     * Holders are recycled, so every view property set here must be set on each bind, not only in
     * some cases.
     */
    override fun onBindViewHolder(h: ConfigVH, position: Int) {
        val c = list[position]
        h.tvTitle.text = c.title
        h.tvSubtitle.text = c.introductions
        h.ivIcon.setImageDrawable(c.icon)

        // The listener is attached to every row but acts only when the authenticator is
        // registered. Tapping an unregistered row does nothing.
        h.itemView.setOnClickListener{
            if (c.dataHolder.description.registered){
                viewModel.requestNewDefaultAuthenticator(c)
            }
        }

        // All three buttons are hidden first, because a recycled holder may still show the
        // previous row's buttons. Only actions in availableActions are made visible again.
        h.btnRegister.visibility = View.GONE
        h.btnReregister.visibility = View.GONE
        h.btnUnregister.visibility = View.GONE
        for (tsAction in c.dataHolder.availableActions){
            // Null entries in availableActions are skipped rather than matched.
            tsAction ?: continue
            when (tsAction){
                AuthenticatorConfigurationAction.Register -> {
                    h.btnRegister.visibility = View.VISIBLE
                    h.btnRegister.setOnClickListener{
                        viewModel.requestRegister(c)
                    }
                }
                // Reregister shares requestRegister with Register, so the view model cannot tell
                // the two taps apart.
                AuthenticatorConfigurationAction.Reregister -> {
                    h.btnReregister.visibility = View.VISIBLE
                    h.btnReregister.setOnClickListener{
                        viewModel.requestRegister(c) // re-registration is simply performed by calling register()
                    }
                }
                AuthenticatorConfigurationAction.Unregister -> {
                    h.btnUnregister.visibility = View.VISIBLE
                    h.btnUnregister.setOnClickListener{
                        // Four strings are built in nested also blocks: the title, the message
                        // with c.title as its format argument, the cancel label and the confirm
                        // label. The dialog is built only inside the innermost block.
                        h.itemView.formatString(uiContext, R.string.ts_session_config_item_unregister_dialog_title)
                            .also { title ->
                                h.itemView.formatString(uiContext, R.string.ts_session_config_item_unregister_dialog_message, c.title)
                                    .also { message ->
                                        h.itemView.formatString(uiContext, R.string.ts_gen_cancel)
                                            .also { ctaDefaultText ->
                                                h.itemView.formatString(uiContext, R.string.ts_session_config_item_unregister_dialog_cta)
                                                    .also { ctaSecondText ->

                                                        val dialogView = LayoutInflater.from(h.itemView.context).inflate(R.layout.ts_view_dialog, null, false)
                                                        // The dialog uses only a custom view, so both action
                                                        // buttons are views in that layout and not
                                                        // AlertDialog buttons.
                                                        val dialog = AlertDialog
                                                            .Builder(h.itemView.context)
                                                            .setView(dialogView)
                                                            .create()

                                                        val tvTitle = dialogView.findViewById<TextView>(R.id.ts_view_tv_title) // Title text view
                                                            .apply {
                                                                text = title
                                                            }
                                                        val tvMessage = dialogView.findViewById<TextView>(R.id.ts_view_tv_message) // Message text view
                                                            .apply {
                                                                text = message
                                                            }


                                                        // One "popup" style is the base, and the tags
                                                        // "title", "description" and "button" select its
                                                        // variants for each part of the dialog.
                                                        val style = UIStyleAttributes(styleBundle, "popup")

                                                        styleBundle.uiContext.applyStyleToText(style.copyWithTags("title"), tvTitle)
                                                        styleBundle.uiContext.applyStyleToText(style.copyWithTags("description"), tvMessage)
                                                        // The background color comes from an untagged copy
                                                        // of the popup style.
                                                        dialogView.setBackgroundColor(styleBundle.uiContext.getStyle(style.copy(), arrayOf()).backgroundColorHex)

                                                        val buttonStyle = styleBundle.uiContext.getStyle(style.copyWithTags("button"), arrayOf())

                                                        // The default CTA shows the cancel label and only
                                                        // dismisses the dialog, without calling the view
                                                        // model.
                                                        dialogView.findViewById<TextView>(R.id.ts_view_btn_default_cta).apply{
                                                            text = ctaDefaultText
                                                            setTextColor(buttonStyle.tintColorHex)
                                                            visibility = View.VISIBLE
                                                            setOnClickListener {
                                                                dialog.dismiss()
                                                            }
                                                        }

                                                        tvTitle.text = title
                                                        tvMessage.text = message

                                                        // The confirm button is shown only when its label is
                                                        // not null. Without it the dialog offers only
                                                        // cancel, and unregister cannot be requested.
                                                        if (ctaSecondText != null) {
                                                            dialogView.findViewById<TextView>(R.id.ts_view_btn_second_cta).apply {
                                                                text = ctaSecondText
                                                                setTextColor(buttonStyle.tintColorHex)
                                                                visibility = View.VISIBLE
                                                                setOnClickListener {
                                                                    // The dialog is dismissed before requestUnregister.
                                                                    // This button is the only path in the adapter to
                                                                    // requestUnregister.
                                                                    dialog.dismiss()
                                                                    viewModel.requestUnregister(c)
                                                                }
                                                            }
                                                        }

                                                        // A new dialog is created and shown on each tap of
                                                        // the unregister button.
                                                        dialog.show()
                                                    }
                                            }
                                    }
                            }
                    }
                }
            }
        }
    }

}
