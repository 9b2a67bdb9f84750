/*
 * Shows the list of configurable authenticators and reports the outcome of each configuration
 * action in the intro banner above it. onViewCreated binds the list view and sets the toolbar
 * texts. It then subscribes two observers to the view model's LiveData streams, tied to the view
 * lifecycle. One builds a new adapter for every list that arrives. The other is shared by all four
 * action-result streams and turns each completion into banner text. Back presses go to the view
 * model's cancel.
 */
package com.ts.sdk.ui.controlflow.session.config

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.ConfigurableAuthenticator
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.uihandler.ConfigurationViewModel
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.uihandler.TSDAuthenticator
import com.ts.sdk.ui.uihandler.TSDCompletion
import com.ts.sdk.ui.views.addVerticalDecoration
import com.ts.sdk.ui.views.base.BaseSupportFragment

import timber.log.Timber

open class TSConfigurationFragment<VM : ConfigurationViewModel> : BaseSupportFragment(), TSFragment<VM> {

    /**
     * The screen key this fragment is registered under; the session's default fragment class is
     * looked up from the same constant.
     */
    override var screenName: DefaultUIScreen = DefaultUIScreens.CONFIGURATION
    protected lateinit var rvList: RecyclerView
    override lateinit var viewModel: VM
    protected lateinit var adapter: TSConfigurationAdapter<VM>

    override fun homeNavigationType(): HomeNavigationType = HomeNavigationType.Back


    override fun provideLayoutView(): Int? = R.layout.ts_view_list_refreshable

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // rvList is lateinit, so it must be assigned here, before the observers below are
        // registered, because the list observer writes its adapter.
        rvList = view.findViewById(R.id.ts_gen_rv)
        rvList.addVerticalDecoration()

        toolbarView.setTitle(formatString(R.string.ts_session_config_title))
        toolbarIntro.setDefaultText(R.string.ts_session_config_intro)

        // Every non-null list gets a fresh adapter instead of updating the old one, so the adapter
        // field always matches the latest list. Resetting the intro clears any result message left
        // from an earlier action.
        val authenticatorsObserver = Observer<List<TSDAuthenticator<ConfigurableAuthenticator>>?> { list ->
            if (list != null) {
                toolbarIntro.resetToDefaultText()
                adapter = TSConfigurationAdapter(styleBundle, list, viewModel)
                rvList.adapter = adapter
            } else {
                Timber.e("value of list is null. didn't create/update adapter.")
            }
        }

        // Cases: an error with UserCanceled restores the default text; any other error shows
        // content as negative text; no error shows it as positive text; a null value also restores
        // the default.
        val resultsObserver = Observer<TSDCompletion<TSDAuthenticator<ConfigurableAuthenticator>>?> { data ->
            if (data != null) {
                data.error?.let {
                    when (it.errorCode) {
                        AuthenticationErrorCode.UserCanceled -> toolbarIntro.resetToDefaultText()
                        else -> {
                            toolbarIntro.setNegativeText(data.content)
                        }
                    }
                } ?: run {
                    toolbarIntro.setPositiveText(data.content)
                }
            } else {
                toolbarIntro.resetToDefaultText()
            }
        }


        // Observing with viewLifecycleOwner stops delivery when the view is destroyed. A recreated
        // view subscribes again, and LiveData replays each stream's last value to it.
        viewModel.run {

            registerResultObserver.observe(viewLifecycleOwner, resultsObserver)
            unregisterResultObserver.observe(viewLifecycleOwner, resultsObserver)
            reregisterResultObserver.observe(viewLifecycleOwner, resultsObserver)

            this.authenticatorsObserver.observe(viewLifecycleOwner, authenticatorsObserver)
            newDefaultResultObserver.observe(viewLifecycleOwner, resultsObserver)
        }
    }

    /**
     * Returning true marks the back press as handled here. Cancel ends the whole session through
     * the services' finishSession instead of popping a single view.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        viewModel.provideCancel()
        return true
    }
}
