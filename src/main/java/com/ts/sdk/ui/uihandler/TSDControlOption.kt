/*
 * Labels a control request type as a titled item. The second constructor builds that title from a
 * string resource through formatString with the UI context, instead of taking ready text.
 */
package com.ts.sdk.ui.uihandler

import android.content.Context
import androidx.annotation.StringRes
import com.ts.mobile.sdk.ControlRequestType
import com.ts.mobile.sdk.UIContext

data class TSDControlOption(
    override var title: String,
    val option: ControlRequestType
) : TSDItem {
    constructor(
        context: Context,
        uiContext: UIContext,
        @StringRes name: Int,
        option: ControlRequestType
    ) : this(context.formatString(uiContext, name), option)
}
