/*
 * Shows a confirmation screen bound to an InformationViewModel. onViewCreated subscribes the
 * toolbar title and the subtitle text to the view model's observers. It fills the continue button
 * from the view model's call-to-action text and styles the button, body text and separator.
 * Pressing continue calls provideComplete, while a back press calls provideCancelOrCancelEscape;
 * viewModel is lateinit and must be assigned before the view is created.
 */
package com.ts.sdk.ui.controlflow.promise.confirmation

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.InformationViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.applyStyleToBodyText
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.UIStyleAttributes

open class TSInformationFragment<VM : InformationViewModel> : BaseSupportFragment(), TSFragment<VM> {

    override lateinit var viewModel: VM

    /**
     * Defaults to the CONFIRMATION screen; being a var, it can be reassigned.
     */
    override var screenName: DefaultUIScreen = DefaultUIScreens.CONFIRMATION

    /**
     * Each view is looked up from the current view on every access, and `view!!` throws if that happens before
     * onViewCreated or while the fragment has no view.
     */
    protected val ivDescrption get() = view!!.findViewById<ImageView>(R.id.ts_promise_confirmation_iv)
    protected val tvSubtitle get() = view!!.findViewById<TextView>(R.id.ts_promise_confirmation_tv_content)
    protected val tvContinue get() = view!!.findViewById<Button>(R.id.ts_promise_confirmation_btn_positive)

    override fun provideLayoutView(): Int? = R.layout.ts_promise_confirmation

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Title and subtitle follow every later update through these observers, while the button
        // text below is read only once, when the view is created.
        observe(viewModel.titleObserver) {
            toolbarView.setTitle(it)
        }
        observe(viewModel.introductionsObserver) {
            tvSubtitle.text = it
        }

        toolbarIntro.hide()
        tvContinue.text = viewModel.completeCta
        tvContinue.setOnClickListener { viewModel.provideComplete() }
        ivDescrption.setImageResource(R.drawable.ts_drawable_user_information)

        // Styles are applied after the texts are set; the separator is found through the `view`
        // parameter rather than a getter.
        val styleAttributes = UIStyleAttributes(this)
        uiContext.applyStyleToButtons(styleAttributes, tvContinue)
        uiContext.applyStyleToBodyText(styleAttributes, tvSubtitle)
        uiContext.applyStyleToSectionSeparator(styleAttributes, view.findViewById<View>(R.id.ts_confirmation_section_separator))
    }

    /**
     * Reports no home navigation type, so this screen is left through onBackPressed.
     */
    override fun homeNavigationType(): HomeNavigationType {
        return HomeNavigationType.None
    }

    /**
     * Returning true marks the back press as handled after the view model has been asked to
     * cancel.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        viewModel.provideCancelOrCancelEscape()
        return true
    }
}
