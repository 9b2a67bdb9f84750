/*
 * Binds one row of the configuration list to its views and colours it from style objects held by
 * the adapter. Views are looked up once, when the holder is built. applyStyleBundle first runs
 * baseApplyStyles for the localized button labels, button text tint and subtitle colour. It then
 * sets the row background, title colour, icon tint and separator colour. Subclasses can call
 * baseApplyStyles and then apply their own row colours on top.
 */
package com.ts.sdk.ui.controlflow.session.config

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.setImageTintList
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.views.styles.tintText
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle

/**
 * ViewHolder for item of configuration list
 */
open class ConfigVH(parent: ViewGroup) : ViewHolderWithStyleBundle<TSConfigurationAdapter<*>>
(parent, R.layout.ts_session_config_list_item) {

    /**
     * Identifies the configuration screen by its DefaultUIScreens tag.
     */
    val screenName: String = DefaultUIScreens.CONFIGURATION.tag

    val ivIcon: ImageView = itemView.findViewById(R.id.ts_config_item_iv)
    val tvTitle: TextView = itemView.findViewById(R.id.ts_config_item_tv_title)
    val tvSubtitle: TextView = itemView.findViewById(R.id.ts_config_item_tv_subtitle)

    /**
     * All three action buttons get their label and text tint together in baseApplyStyles.
     */
    val btnRegister: Button = itemView.findViewById(R.id.ts_config_item_btn_action_register)
    val btnUnregister: Button = itemView.findViewById(R.id.ts_config_item_btn_action_unregister)
    val btnReregister: Button = itemView.findViewById(R.id.ts_config_item_btn_action_reregister)
    val viewConfigListItemSeparator : View = itemView.findViewById(
        R.id.ts_config_list_item_separator
    )

    /**
     * Styles applied in both default and simple VH
     */
    protected fun baseApplyStyles(adapter: TSConfigurationAdapter<*>) {
        // Labels are built by formatString from the adapter's uiContext and a string key, so each
        // label follows that context rather than a fixed resource.
        btnUnregister.text = itemView.context.formatString(adapter.uiContext, "ts_session_config_item_action_unregister")
        btnRegister.text = itemView.context.formatString(adapter.uiContext, "ts_session_config_item_action_register")
        btnReregister.text = itemView.context.formatString(adapter.uiContext, "ts_session_config_item_action_reregister")
        adapter.btnStyle.tintText(btnRegister, btnUnregister, btnReregister)
        tvSubtitle.setTextColor(adapter.descStyle.tintColorHex)
    }

    override fun applyStyleBundle(adapter: TSConfigurationAdapter<*>) {
        baseApplyStyles(adapter)

        // The row background and separator both come from rowStyle, so a single style colours the
        // row and its dividing line.
        itemView.setBackgroundColor(adapter.rowStyle.backgroundColorHex)
        tvTitle.setTextColor(adapter.titleStyle.tintColorHex)
        ivIcon.imageTintList = ColorStateList.valueOf(adapter.iconStyle.tintColorHex)
        viewConfigListItemSeparator.setBackgroundColor(adapter.rowStyle.lineColorHex)
    }

}
