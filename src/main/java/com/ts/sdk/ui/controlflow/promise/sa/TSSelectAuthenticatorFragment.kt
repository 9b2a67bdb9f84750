/*
 * Shows the select-authenticator screen as a single list and forwards the user's choice to the
 * view model. onViewCreated finds the recycler view first, then subscribes to the title,
 * introduction and authenticator observers. Each authenticator list update builds a new adapter.
 * Back presses and the Cancel home navigation both end up as cancel requests to the view model.
 */
package com.ts.sdk.ui.controlflow.promise.sa

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.SelectAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.uihandler.TSDPolicyAction
import com.ts.sdk.ui.views.RegisteredAuthenticatorsRecyclerAdapter
import com.ts.sdk.ui.views.RegistrableAuthenticatorsRecyclerAdapter
import com.ts.sdk.ui.views.addVerticalDecoration
import com.ts.sdk.ui.views.base.BaseSupportFragment

/**
 * Base TSFragment implementation for the [TSSelectAuthenticatorPromise]
 *
 *
 * @method onBackPressed
 * @method homeNavigationType
 * @method provideLayoutView
 * @method onViewCreated
 */
open class TSSelectAuthenticatorFragment<VM : SelectAuthenticatorViewModel> : BaseSupportFragment(), TSFragment<VM> {

    override var screenName: DefaultUIScreen = DefaultUIScreens.SELECT_AUTHENTICATOR
    /**
     * Must be assigned before onViewCreated runs, because every observer subscription there reads
     * it.
     */
    override lateinit var viewModel: VM
    private lateinit var rvList: RecyclerView

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        // The press is always handed to the view model and reported as handled, so the fragment
        // never falls back to default back navigation itself.
        viewModel.provideCancelOrCancelEscape()

        return true
    }

    override fun homeNavigationType(): HomeNavigationType {
        return HomeNavigationType.Cancel
    }

    override fun provideLayoutView(): Int? = R.layout.ts_view_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // rvList is assigned before the observers are registered because the authenticators
        // observer writes to it.
        rvList = view.findViewById(R.id.ts_gen_rv)
        rvList.addVerticalDecoration()

        observe(viewModel.titleObserver, Observer {
            toolbarView.title = it
        })

        observe(viewModel.introductionsObserver, Observer {
            toolbarIntro.setDefaultText(it)
        })

        observe(viewModel.authenticatorsObserver, Observer {
            val onItemClicked = { authenticator: TSDAuthenticator<AuthenticatorDescription>, _: Int ->
                // Only a registered authenticator that is not locked can be selected.
                when {
                    // Clicks that match no branch do nothing. For example, an unregistered
                    // authenticator, or a registered one with locked true, is ignored even in the
                    // registrable-list adapter.
                    authenticator.dataHolder.registered && !authenticator.dataHolder.locked -> viewModel.provideInput(authenticator)
                }
            }

            // A new adapter replaces the old one on every emission. The registrable adapter is
            // used only when the action context parses to AUTHENTICATION. Every other result, such
            // as a registration action, gets the registered-only adapter.
            rvList.adapter = when (with(TSDPolicyAction) { viewModel.actionContext.parsePolicyAction }) {
                TSDPolicyAction.AUTHENTICATION -> RegistrableAuthenticatorsRecyclerAdapter(styleBundle, it, onItemClicked)
                else -> RegisteredAuthenticatorsRecyclerAdapter(
                        styleBundle,
                        it,
                        onItemClicked
                )
            }
        })
    }
}
