/*
 * Shows the challenge formats the user can pick, in a RecyclerView built in code instead of from a
 * layout. Each time authenticatorsObserver emits, a fresh adapter replaces the old one. A tap only
 * requests a new state from the view model: QR format leads to CHALLENGE_QR and anything else to
 * CHALLENGE_TEXTUAL. The parent fragment then swaps in the matching screen.
 */
package com.ts.sdk.ui.controlflow.session.totp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.TotpChallengeFormat
import com.ts.mobile.sdk.TotpChallengeFormatQr
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.uihandler.TotpViewModel
import com.ts.sdk.ui.views.RegisteredAuthenticatorsRecyclerAdapter
import com.ts.sdk.ui.views.addVerticalDecoration
import com.ts.sdk.ui.views.base.BaseSupportFragment

open class TSTotpGenerationSelectChallengeFragment<VM : TotpViewModel> : BaseSupportFragment(),
    TSFragment<VM> {
    override lateinit var viewModel: VM
    override var screenName: DefaultUIScreen = DefaultUIScreens.TOTP_GENERATION
    /**
     * No layout resource, because onCreateView builds the view itself.
     */
    override fun provideLayoutView() = 0
    override fun homeNavigationType() = HomeNavigationType.Back

    /**
     * Returns null when the fragment has no context, so no view is created.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = context?.let { context ->
        RecyclerView(context).apply {
            addVerticalDecoration()
            layoutManager = LinearLayoutManager(context)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because onCreateView returns a RecyclerView; after it, view is used as
        // one.
        view as RecyclerView
        observe(viewModel.authenticatorsObserver, Observer { authenticators ->
            view.adapter = RegisteredAuthenticatorsRecyclerAdapter(
                styleBundle = styleBundle,
                authenticators
            ) { item: TSDAuthenticator<Class<out TotpChallengeFormat>>, _ ->
                when (item.dataHolder) {
                    // Compares Class objects by equality, so only exactly TotpChallengeFormatQr
                    // picks QR; a subclass of it falls to the textual branch.
                    TotpChallengeFormatQr::class.java -> viewModel.requestState(TotpViewModel.State.CHALLENGE_QR)
                    else -> viewModel.requestState(TotpViewModel.State.CHALLENGE_TEXTUAL)
                }
            }
        })
    }

}
