/*
 * Renders the promotion screen by binding the view model's title and intro text to the toolbar,
 * filling a list of authenticators and wiring a skip button. User actions go back to the view
 * model: tapping a list item calls requestRegister, skip sends a Skip control request, and back
 * press asks it to cancel or escape. Since viewModel is lateinit, it must be assigned before
 * onViewCreated runs.
 */
package com.ts.sdk.ui.controlflow.session.promotion

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.ts.mobile.sdk.PromotionControlRequest
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.PromotionViewModel
import com.ts.sdk.ui.views.RegisteredAuthenticatorsRecyclerAdapter
import com.ts.sdk.ui.views.addVerticalDecoration
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.UIStyleAttributes

/**
 * Used for [UIPromotionSession]
 */
open class TSPromotionFragment<VM : PromotionViewModel> : BaseSupportFragment(),
    TSFragment<VM> {

    override var screenName: DefaultUIScreen = DefaultUIScreens.PROMOTION
    override lateinit var viewModel: VM

    override fun provideLayoutView(): Int? = R.layout.ts_session_promotion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val styleAttributes = UIStyleAttributes(this)
        // The same style attributes are reused for the section separator here and the skip button
        // below, so both follow one styling source.
        uiContext.applyStyleToSectionSeparator(styleAttributes, view.findViewById<View>(R.id.ts_promotion_section_separator))

        observe(viewModel.titleObserver) {
            toolbarView.title = it
        }
        observe(viewModel.introductionsObserver) {
            toolbarIntro.setDefaultText(it)
        }

        val rvList = view.findViewById<RecyclerView>(R.id.ts_session_promotion_rv)
        rvList.addVerticalDecoration()

        val skipButton = view.findViewById<Button>(R.id.ts_session_promotion_btn_skip)
        uiContext.applyStyleToButtons(styleAttributes, skipButton)
        // The label is read once when the view is created and is not observed, so a later change
        // to rejectCta does not reach the button.
        skipButton.text = viewModel.rejectCta
        skipButton.setOnClickListener {
            viewModel.provideControlRequest(PromotionControlRequest.Skip)
        }
        // A null emission leaves the current adapter in place, while each non-null list builds a
        // new adapter that replaces the previous one.
        observe(viewModel.authenticatorsObserver) { list ->
            if (list == null) {
                return@observe
            }
            // The adapter's second callback argument is ignored, and the tapped item alone is
            // passed to requestRegister.
            rvList.adapter = RegisteredAuthenticatorsRecyclerAdapter(styleBundle, list) { item, _ ->
                viewModel.requestRegister(item)
            }
        }
    }

    /**
     * Returning true marks the back press as handled, so default back navigation does not run
     * after the view model's cancel or escape.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        viewModel.provideCancelOrCancelEscape()
        return true
    }

    override fun homeNavigationType() = HomeNavigationType.Back
}
