/*
 * Lets the user choose one or more approval targets from a list and hands the choice to the view
 * model. The adapter's check callback keeps a set of selected targets and enables Continue only
 * while that set is non-empty. Continue sends the checked targets, while "send to all" sends every
 * target whatever is checked. Buttons and the separator are styled from this fragment's style
 * attributes.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.views.addVerticalDecoration
import com.ts.sdk.ui.views.base.BaseSupportFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator

open class TSMultiTargetsSelectionFragment<VM : BaseViewModel, TargetType : AuthenticatorTarget> :
        BaseSupportFragment(), TSFragment<VM>
        where VM: IMultiTargetsSelectionViewModel<TargetType> {

    @LayoutRes
    override fun provideLayoutView(): Int? {
        return R.layout.ts_fragment_multi_targets_selection
    }

    protected lateinit var rvTargets: RecyclerView
    /**
     * A set, so checking the same target twice keeps one entry; toMutableList later yields them in
     * the order they were first checked.
     */
    private var selectedTargets = mutableSetOf<TargetType>()
    lateinit private var btnContinue: Button
    lateinit private var btnSendToAll: Button

    override lateinit var viewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvTargets = view.findViewById(R.id.ts_fragment_multi_targets_selection_rv_targets)
        rvTargets.addVerticalDecoration()
        // The adapter receives the view model's full target list, and each check change reports
        // the target and its new state.
        rvTargets.adapter = MultiTargetSelectionAdapter(styleBundle, viewModel.targets) { target, isChecked ->
            if (isChecked) {
                selectedTargets.add(target)
                btnContinue.isEnabled = true
            } else {
                selectedTargets.remove(target)
                // Continue is disabled only when the last checked target is unchecked; while any
                // target remains checked it stays enabled.
                if (selectedTargets.isEmpty()) {
                    btnContinue.isEnabled = false
                }
            }
        }

        btnContinue = view.findViewById(R.id.ts_fragment_multi_targets_selection_btn_continue)
        btnContinue.isEnabled = false
        btnContinue.setOnClickListener {
            // Guards against an empty selection even though the button is disabled in that case.
            if (selectedTargets.isNotEmpty()) {
                viewModel.provideTargets(selectedTargets.toMutableList())
            }
        }

        btnSendToAll = view.findViewById(R.id.ts_fragment_multi_targets_selection_btn_send_all)
        btnSendToAll.isEnabled = true
        btnSendToAll.setOnClickListener {
            // Ignores the checkboxes: all targets are provided, even if none or only some are
            // checked.
            viewModel.provideTargets(viewModel.targets)
        }

        val styleAttrs = UIStyleAttributes(this)
        uiContext.applyStyleToSectionSeparator(styleAttrs,
                view.findViewById(R.id.ts_fragment_multi_targets_section_separator))
        uiContext.applyStyleToButtons(styleAttrs, btnContinue, btnSendToAll)
    }
}
