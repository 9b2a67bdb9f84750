/*
 * Child fragment with a progress bar whose spinner is tinted with the tint color of the style
 * resolved for the "highlighted" tag. Its view model must be both a BaseViewModel and an
 * IShowPollingViewModel.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.csm

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.tintColorHex
import com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve.IShowPollingViewModel

class TSTicketWaitPollingFragment<VM> : BaseSupportFragment(), TSFragment<VM>  where VM : BaseViewModel,
                                                                           VM : IShowPollingViewModel {

    @LayoutRes
    override fun provideLayoutView(): Int? = R.layout.ts_ticket_wait_polling

    override lateinit var viewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bar = view.findViewById<ProgressBar>(R.id.ts_ticket_wait_polling_progressbar)
        // The lookup copies this fragment's style attributes, adds the "highlighted" tag and
        // scopes the result to this screen's tag.
        val style = uiContext.getStyle(
            UIStyleAttributes(this)
                .copy()
                .addTag("highlighted"),
            arrayOf(screenName.tag)
        )
        // Safe calls skip tinting when the layout has no such bar. SRC_IN keeps the drawable's
        // shape but fills it with the tint color.
        bar
            ?.indeterminateDrawable
            ?.setColorFilter(style.tintColorHex, PorterDuff.Mode.SRC_IN)
    }
}
