package com.ts.sdk.ui.controlflow.session.authenticator.generic

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.mobile.sdk.OtpChannel
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.views.addVerticalDecoration
import com.ts.sdk.ui.views.base.BaseSupportFragment

/**
 * A base class that holds the designated functionality of the targets selection `Fragment`.
 *
 * The provided [TSViewModel] MUST implement the [ITargetsSelectionViewModel] interface and its
 * targets should inherit from [AuthenticatorTarget].
 */
open class TSTargetsSelectionFragment<VM, TargetType>: BaseSupportFragment(), TSFragment<VM>
    where VM : TSViewModel<*>, VM : ITargetsSelectionViewModel<TargetType>, TargetType : AuthenticatorTarget {

    override lateinit var viewModel: VM

    @LayoutRes
    override fun provideLayoutView(): Int? = R.layout.ts_fragment_targets

    protected lateinit var rvTargets: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvTargets = view.findViewById(R.id.ts_generic_list_targets)
        rvTargets.addVerticalDecoration()

        // A missing argument, or one that is not an OtpChannel, gives null, and the full target
        // list is shown.
        val channel = this.arguments?.getSerializable(ARG_CHANNEL) as? OtpChannel

        // With a channel, only the view model's targets for that channel are listed.
        val targetsList = channel?.let { viewModel.targetsFromChannel(it) } ?: viewModel.targets
        // Tapping a target passes it straight to the view model.
        rvTargets.adapter = SelectionAdapter(
            styleBundle = this.styleBundle,
            vm = viewModel,
            targets = targetsList,
            itemSelected = { target -> viewModel.provideTarget(target) }
        )

    }

    companion object{
        private const val ARG_CHANNEL = "channel"
    }

    /**
     * Sets the argument for [channel] on the existing arguments, which will be used to display a targets list for that channel
     */
    fun addChannel(channel: OtpChannel)
    {
        // If no arguments Bundle exists yet, nothing is stored and the channel is dropped, so
        // arguments must be set before this call.
        arguments = arguments?.apply {
            putSerializable(ARG_CHANNEL, channel)
        }
    }

}
