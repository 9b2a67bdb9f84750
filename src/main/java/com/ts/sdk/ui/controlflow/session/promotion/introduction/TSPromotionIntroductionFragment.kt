/*
 * Shows the promotion introduction screen. onViewCreated fills the title, body text and two button
 * labels from the view model, sets each button to send a Continue or Skip control request through
 * it, and then styles the views. The back key goes to the view model's cancel path. viewModel is
 * lateinit, so it must be assigned before the view is created, or the first read throws.
 */
package com.ts.sdk.ui.controlflow.session.promotion.introduction

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.ts.mobile.sdk.PromotionControlRequest
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.uihandler.DefaultUIFragment
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.PromotionIntroductionViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToBodyText
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.applyStyleToText

/**
 * Fragment for the promotion introduction Screen, where user is prompted
 * with the message and CTA buttons for continue/skip the promotion enrollment process.
 */
open class TSPromotionIntroductionFragment<VM : PromotionIntroductionViewModel>
    : BaseSupportFragment(), TSFragment<VM> {

    override lateinit var viewModel: VM
    override var screenName: DefaultUIScreen = DefaultUIScreens.PROMOTION
    override fun provideLayoutView(): Int? = R.layout.ts_session_promotion_introduction

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvTitle: TextView = view.findViewById(R.id.ts_session_promotion_tv_title)
        tvTitle.text = viewModel.title

        val tvContent: TextView = view.findViewById(R.id.ts_session_promotion_tv_content)
        tvContent.text = viewModel.introductions

        val continueBtn: Button = view.findViewById(R.id.ts_session_promotion_btn_continue)
        continueBtn.text = viewModel.completeCta
        // Continue and Skip both go through provideControlRequest. In
        // TSPromotionIntroductionViewModel, that call completes the session with a control
        // response of the chosen type.
        continueBtn.setOnClickListener { viewModel.provideControlRequest(PromotionControlRequest.Continue) }

        val skipBtn: Button = view.findViewById(R.id.ts_session_promotion_btn_skip)
        skipBtn.text = viewModel.rejectCta
        skipBtn.setOnClickListener { viewModel.provideControlRequest(PromotionControlRequest.Skip) }


        // The cast throws ClassCastException if this fragment is not also a DefaultUIFragment. The
        // title gets the extra "title" tag so it can be styled apart from the body text and the
        // buttons.
        val attributes = UIStyleAttributes(this as DefaultUIFragment<*>)
        uiContext.applyStyleToSectionSeparator(attributes, view.findViewById<View>(R.id.ts_promotion_introduction_section_separator))
        uiContext.applyStyleToText(attributes.copyWithTags("title"), tvTitle)
        uiContext.applyStyleToBodyText(attributes, tvContent)
        uiContext.applyStyleToButtons(attributes, continueBtn, skipBtn)
    }

    /**
     * Returning true marks the back press as consumed, after handing it to the view model's
     * provideCancelOrCancelEscape.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        viewModel.provideCancelOrCancelEscape()
        return true
    }
}
