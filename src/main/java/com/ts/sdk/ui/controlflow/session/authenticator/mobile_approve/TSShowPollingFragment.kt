/*
 * Shows the polling wait screen, a message with an indeterminate progress bar, for any view model
 * that supports polling. The message takes the "title" text style. The spinner is tinted with the
 * tint colour of the style tagged "highlighted" for this screen's name.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToText
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.tintColorHex

open class TSShowPollingFragment<VM : BaseViewModel> : BaseSupportFragment(), TSFragment<VM>
        where VM : IShowPollingViewModel {

    override lateinit var viewModel: VM

    @LayoutRes
    override fun provideLayoutView(): Int? {
        return R.layout.ts_mobile_approve_show_polling
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvMsg: TextView = view.findViewById(R.id.ts_mobile_approve_show_polling_msg)
        val progressOverlay: ProgressBar = view.findViewById(R.id.ts_mobile_approve_show_polling_progressbar)

        val styleAttrs = UIStyleAttributes(this)
        uiContext.applyStyleToText(styleAttrs.copyWithTags("title"), tvMsg)

        // The lookup combines the "highlighted" tag with the screen name tag, so each screen can
        // define its own spinner colour.
        val tintStyle = uiContext.getStyle(styleAttrs.copy().addTag("highlighted"), arrayOf(this.screenName.tag))
        // SRC_IN keeps the spinner drawable's shape and alpha but paints it fully in the tint
        // colour.
        progressOverlay.indeterminateDrawable.setColorFilter(tintStyle.tintColorHex, PorterDuff.Mode.SRC_IN)
    }
}
