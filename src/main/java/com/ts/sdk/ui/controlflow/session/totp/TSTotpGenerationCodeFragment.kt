/*
 * Shows a one-time code with a pie-shaped timer. onViewCreated sets up the toolbar, finds the
 * views, styles the code text and the timer, and then observes two view-model streams. Each code
 * update sets the pie's size and fill from the TTL and remaining seconds when both are present,
 * writes the code text and redraws the pie. Each non-null canonical message goes into an embedded
 * floating popup. The popup is looked up and styled on first use, then cached in floatingPopup.
 * The lateinit view fields are set only in onViewCreated, so nothing may read them before it runs.
 */
package com.ts.sdk.ui.controlflow.session.totp

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.TSDTotpCode
import com.ts.sdk.ui.uihandler.TotpViewModel
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.FloatingPopupView
import com.ts.sdk.ui.views.PieProgressDrawable
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.UIStyleUtils
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.tintColorHex

import timber.log.Timber

/**
 * A Fragment for a Totp Session.
 *
 * The layout provides a section with a [PieProgressDrawable] & the code.
 */
open class TSTotpGenerationCodeFragment<VM : TotpViewModel>
    : BaseSupportFragment(), TSFragment<VM> {

    override lateinit var viewModel: VM
    override var screenName: DefaultUIScreen = DefaultUIScreens.TOTP_GENERATION
    override fun provideLayoutView(): Int? = R.layout.ts_session_totp
    override fun homeNavigationType(): HomeNavigationType = HomeNavigationType.Back

    protected lateinit var progress: PieProgressDrawable
    protected lateinit var tvCode: TextView
    protected lateinit var ivCode: ImageView
    protected lateinit var pbUpper: ImageView
    protected lateinit var pbSide: ImageView
    /**
     * Stays null until the first message arrives. After that it holds the styled popup, so later
     * messages reuse it without styling it again.
     */
    protected var floatingPopup: FloatingPopupView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup header
        val title = formatString(R.string.ts_session_totp_title)
        toolbarView.title = title
        toolbarIntro.setDefaultText(R.string.ts_session_totp_nottl_content)

        // get references to UI
        tvCode = view.findViewById(R.id.ts_totp_tv_code)
        ivCode = view.findViewById(R.id.ts_totp_pb)
        pbUpper = view.findViewById(R.id.ts_totp_pb_upper_indicator)
        pbSide = view.findViewById(R.id.ts_totp_pb_side_indicator)

        // apply styling
        val style = UIStyleAttributes(this)
        UIStyleUtils.applyStyleToTextView(tvCode, uiContext.getStyle(style, arrayOf("totp_code")))

        // The "totp_timer" style supplies one tint colour for both indicator bars. The same style
        // is also passed whole to the pie drawable.
        val uiStyle = viewModel.uiContext.getStyle(style, arrayOf("totp_timer"))
        val color = uiStyle.tintColorHex

        pbUpper.setBackgroundColor(color)
        pbSide.setBackgroundColor(color)

        // setup Code.
        progress = PieProgressDrawable(requireActivity(), uiStyle)
        ivCode.setImageDrawable(progress)

        // register to updates of UI
        observe(viewModel.codeObserver, Observer<TSDTotpCode> {
            // we need to distinguish between TTL & regular code
            if (it.ttlSeconds != null
                    && it.remainingSeconds != null
                    && it.ttlSeconds != null
                    && it.remainingSeconds != null) {
                // With a 30-second TTL and 20 seconds left, levelSize becomes 30 and level becomes
                // 20. The null checks above cover the !! operators. A code without timer values
                // keeps the pie's previous size and level.
                progress.levelSize = it.ttlSeconds!!
                progress.level = it.remainingSeconds!!
                toolbarIntro.setDefaultText(it.title)

                // we want to announceForAccessibility to the screenreader every 10 seconds
                if (it.remainingSeconds!! % 10 == 0) {
                    ivCode.contentDescription = it.title
                    ivCode.announceForAccessibility(it.title)
                }
            }

            // update the Code
            tvCode.text = it.code
            // The pie is redrawn on every update, whether or not it carries timer values.
            ivCode.invalidate()
        })

        // listen to observeNewCanonicalMessage, show a popup embedded in the fragment.
        observe(viewModel.newCanonicalMessageObserver, Observer<String> {
            if (it != null) {

                // The !! throws if the layout has no ts_totp_fp_message view. The lookup and the
                // styleBundle styling run only while floatingPopup is still null.
                val actualFloatingMessageWrapper = floatingPopup ?: run {
                    view.findViewById<FloatingPopupView>(R.id.ts_totp_fp_message)?.run {
                        applyStyleBundle(styleBundle)
                        floatingPopup = this
                        return@run this
                    }!!
                }

                actualFloatingMessageWrapper.setMessage(it)
                actualFloatingMessageWrapper.visibility = View.VISIBLE

            } else Timber.e("Message is null. ")
        })

    }
}
