/*
 * Shows the OTP delivery channels as tabs above a pager, with one tab and one page for each entry
 * of the view model's availableTargetsMap. Each page is a TSTargetsSelectionFragment that is given
 * its channel. onViewCreated finds and styles the tab layout, then builds the pager adapter and
 * links tabs and pages both ways, so tapping a tab moves the pager and swiping the pager selects
 * the matching tab. A null target map makes view creation throw. Back presses ask the view model
 * for the TARGETS state and report the press as handled.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.otp

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ts.mobile.sdk.OtpChannel
import com.ts.mobile.sdk.OtpTarget
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.utils.getDrawableCompat
import com.ts.sdk.ui.controlflow.session.authenticator.generic.ITargetsSelectionViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSTargetsSelectionFragment
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToTabLayout
import timber.log.Timber

open class TSOtpChannelsFragment<VM>: TSAuthenticatorFragment<VM>()
where VM: TSViewModel<*>, VM: OtpAuthenticatorViewModel, VM: ITargetsSelectionViewModel<OtpTarget> {

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_OTP

    /**
     * Holds pages and titles in two parallel lists, where the same index means the same channel;
     * adding only through addFragment keeps them aligned.
     */
    class ViewPagerAdapter<VM>(m: FragmentManager):
            FragmentPagerAdapter(m)
            where VM: TSViewModel<*>, VM: OtpAuthenticatorViewModel, VM: ITargetsSelectionViewModel<OtpTarget> {
        private val fragmentList = ArrayList<Fragment>()
        private val fragmentTitleList = ArrayList<String>()
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        /**
         * Appends page and title at the same index and passes the channel to the page, so page
         * order is call order.
         */
        fun addFragment(fragment: TSTargetsSelectionFragment<VM, OtpTarget>, title: String, channel: OtpChannel) {
            fragmentList.add(fragment)
            fragmentTitleList.add(title)
            fragment.addChannel(channel)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragmentTitleList[position]
        }
    }

    /**
     * Assigned in onViewCreated; reading either view earlier throws because it is lateinit.
     */
    protected lateinit var tlTargets: TabLayout
    protected lateinit var vpTargets: ViewPager

    override fun provideLayoutView() = R.layout.ts_authenticator_otp_channels

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val attributes = UIStyleAttributes(this)

        tlTargets = view.findViewById(R.id.ts_otp_tl_targets)
        uiContext.applyStyleToTabLayout(attributes, tlTargets)

        vpTargets = view.findViewById(R.id.ts_otp_vp_targets)

        // apply runs only for a non-null map; a null map falls to the elvis branch and throws
        // instead of showing an empty pager.
        viewModel.availableTargetsMap?.apply {
            initTargets(this)
        } ?:  throw DefaultUIHandlerUnsupportedException(
            "onViewCreated() viewModel.availableTargets is null and no targets can be displayed."
        )
    }

    private fun initTargets(targetMap: Map<OtpChannel, List<OtpTarget>>) {
        // Returns early if this pager already has an adapter, so tabs and pages are not added a
        // second time.
        if (vpTargets.adapter != null) {
            return
        }
        val pagerAdapter = ViewPagerAdapter<VM>(childFragmentManager)

        // Tabs and pages are added in the map's iteration order, so tab i and page i share a
        // channel: a map of Sms then Email gives tab 0 and page 0 for Sms, and tab 1 and page 1
        // for Email.
        targetMap.entries.forEach {
            channelToView(it.key).apply {
                val title = this@TSOtpChannelsFragment.formatString(this.first)
                tlTargets.newTab().also { tab ->
                    tab.text = this@TSOtpChannelsFragment.formatString(this.first)
                    // context!! throws if the fragment is not attached at this point.
                    tab.icon = context!!.getDrawableCompat(this.second)
                    tlTargets.addTab(tab)
                }
                val fragment = TSTargetsSelectionFragment<VM, OtpTarget>()
                // The page is prepared with this fragment as parent, through
                // ChildFragmentCommitManager's extension, before the adapter receives it.
                with(ChildFragmentCommitManager) { fragment.prepareWithParent(this@TSOtpChannelsFragment) }
                pagerAdapter.addFragment(fragment, title, it.key)

            }

        }

        // Set only after every page is added; getCount reads the list size, so the pager sees all
        // channels.
        vpTargets.adapter = pagerAdapter
        // Tab selection drives the pager, and the next line makes page changes drive the tab,
        // which keeps both in step.
        tlTargets.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(vpTargets))
        vpTargets.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tlTargets))

    }

    /**
     * Always returns true, so the press is treated as handled here.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        viewModel.requestState(OtpAuthenticatorViewModel.State.TARGETS)
        return true
    }

    companion object {
        /**
         * Returns a pair of title string resource and icon drawable; channels outside the four
         * listed log an error and fall back to the unknown title with the SMS icon.
         */
        private fun channelToView(channel: OtpChannel): Pair<Int, Int> {
            when (channel) {
                OtpChannel.VoiceCall ->
                    return Pair(R.string.ts_authenticator_otp_voice_title, R.drawable.ts_ic_otp_voice)

                OtpChannel.Sms ->
                    return Pair(R.string.ts_authenticator_otp_sms_title, R.drawable.ts_ic_otp_sms)

                OtpChannel.Email ->
                    return Pair(R.string.ts_authenticator_otp_email_title, R.drawable.ts_ic_otp_email)

                OtpChannel.PushNotification ->
                    return Pair(R.string.ts_authenticator_otp_push_title, R.drawable.ts_ic_otp_push)

                else -> {
                    Timber.e("channelToView() Unsupported Otp channel of type ${channel.name}")
                }
            }
            return Pair(R.string.ts_authenticator_otp_unknown_title, R.drawable.ts_ic_otp_sms)
        }
    }

}
