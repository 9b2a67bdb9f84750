/*
 * Shows the home screen for a device with a bound user: it fills in the selected user's name and
 * id and enables an enroll button that starts the TOTP journey. A side drawer lists the custom
 * action groups of the user association. Each menu entry posts its journey into one shared
 * LiveData, and a single observer passes it to the matching view-model call by key or journey id,
 * then closes the drawer. When a logout completes, or a session ends with the device removed and
 * no bound users left, the fragment switches to EnrollIntroFragment. The lateinit drawer fields
 * are assigned in setupDrawer during onViewCreated, and the observer and click listeners read them
 * afterwards.
 */
package com.zalrivia.eac.bound

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.zalrivia.eac.R
import com.zalrivia.eac.customs.SETTINGS
import com.zalrivia.eac.enroll.EnrollIntroFragment
import com.zalrivia.eac.frag.BaseEACFragment
import com.zalrivia.eac.frag.BaseFragment
import com.zalrivia.eac.ui.navigationmenu.ExpandableMenuRecyclerViewAdapter
import com.zalrivia.eac.ui.navigationmenu.UINavigationGroup
import com.zalrivia.eac.ui.navigationmenu.UINavigationItem
import com.ts.mobile.sdk.AuthenticationError
import com.ts.sdk.ui.base.mvvm.TSFragment.Companion.appActivity
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.utils.containsAndRemove
import com.ts.sdk.ui.base.utils.getColorHex
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.TSObserver
import com.ts.sharedui.navigationmenu.CustomActionDividerDecoration
import com.ts.sharedui.provision.ActionKeys
import com.ts.sharedui.provision.ExecutionType
import com.ts.sharedui.provision.TSAction
import com.ts.sharedui.provision.TSInvocationType
import com.ts.sharedui.provision.TSJourney
import com.ts.sharedui.provision.TSMenuAction
import com.ts.sharedui.provision.TSMenuActionsGroup
import timber.log.Timber

class BoundUserIntroFragment : BaseEACFragment() {

    /**
     * Shared channel handed to every UINavigationItem and UINavigationGroup built in
     * getCustomActions. It belongs to the fragment, not its view, so it keeps its last journey
     * when the view is recreated.
     */
    private val sharedItemLiveData = MutableLiveData<TSJourney>()

    //Side Navigation Drawer
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var menuRecyclerView: RecyclerView
    private lateinit var navViewSettings: TextView
    private lateinit var tvDrawerUserName: TextView
    private lateinit var ivNavLogo: ImageView

    override fun provideLayoutView(): Int = R.layout.fragment_bound_user_intro

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarIntro.hide()
        initSharedItemLiveData()
        setupDrawer(view)

        viewModel.logoutObserver.observe(viewLifecycleOwner, onCompleteLogout())
        viewModel.sessionObserver.observe(viewLifecycleOwner, onSessionEnded())

        // The name and id labels are filled from provision.userAssociation only when bound users
        // exist; otherwise they keep whatever the layout gives them.
        if(viewModel.boundUsersList.isNotEmpty()) {
            val selectedUser = viewModel.provision.userAssociation
            requireView().findViewById<TextView>(R.id.bound_user_name_info).text =
                selectedUser.username
            requireView().findViewById<TextView>(R.id.bound_user_id_info).text = selectedUser.userId
        }

        val enrollBtn = requireView().findViewById<Button>(R.id.enroll_btn)
        // The same action object decides whether the button is enabled and is what the click
        // listener later passes to viewModel.totp.
        val action = getTotpAction()
        enrollBtn.isEnabled = isTotpEnabled(action)
        enrollBtn.setOnClickListener {
            viewModel.totp(action)
        }
    }

    private fun isTotpEnabled(action: TSJourney): Boolean = viewModel.totpProvisioned(action)

    /**
     * The lookup uses the key "totp", but the fallback action is built with the key "soft_token",
     * TOTP invocation and regular execution, so the button has an action even when the association
     * offers none.
     */
    private fun getTotpAction(): TSAction {
        return viewModel.userAssociation.findAction("totp") ?: TSAction(
            "soft_token",
            null,
            TSInvocationType.TOTP,
            ExecutionType.REGULAR,
            "default"
        )
    }

    /**
     * The home button here acts as Cancel.
     */
    override fun homeNavigationType(): BaseFragment.HomeNavigationType {
        return BaseFragment.HomeNavigationType.Cancel
    }

    private fun initSharedItemLiveData() {
        // A journey already held from an earlier view is not dispatched again.
        var skipStale = sharedItemLiveData.value != null
        sharedItemLiveData.observe(viewLifecycleOwner, Observer<TSJourney> {
            if (skipStale) {
                skipStale = false
                return@Observer
            }
            // TSAction instances are matched on key and other journeys on journeyId, with the same
            // five ids mapped to the same calls. An unmatched TSAction goes to viewModel.invoke,
            // while an unmatched plain journey invokes itself with the view model.
            if(it is TSAction) {
                when (it.key) {
                    "soft_token" -> {
                        viewModel.totp(it)
                    }
                    "approval" -> {
                        viewModel.approvalWithSession(it)
                    }
                    "dm" -> {
                        viewModel.deviceManagement(it)
                    }
                    "config" -> {
                        viewModel.configuration(it)
                    }
                    "logout" -> {
                        viewModel.logout(it)
                    }

                    else -> {
                        viewModel.invoke(it)
                    }
                }
            } else {
                when (it.journeyId) {
                    "soft_token" -> {
                        viewModel.totp(it)
                    }
                    "approval" -> {
                        viewModel.approvalWithSession(it)
                    }
                    "dm" -> {
                        viewModel.deviceManagement(it)
                    }
                    "config" -> {
                        viewModel.configuration(it)
                    }
                    "logout" -> {
                        viewModel.logout(it)
                    }
                    else -> {
                        it.invoke(viewModel)
                    }
                }
            }

            // The drawer is closed after every dispatch, including the fallback branches.
            drawerLayout.closeDrawers()
        })
    }

    private fun setupDrawer(view: View) {
        //Side Drawer
        drawerLayout = view.findViewById(R.id.drawer_layout)
        menuRecyclerView = view.findViewById(R.id.menu_recycler_view)
        navViewSettings = view.findViewById(R.id.nav_view_settings)
        tvDrawerUserName = view.findViewById(R.id.tv_drawer_user_name)
        ivNavLogo = view.findViewById(R.id.iv_nav_logo)

        setupSideDrawerView(view)
        setupSideDrawerToggles()
    }

    private fun setupSideDrawerView(view: View) {
        val nvDrawer: NavigationView = view.findViewById(R.id.navView)
        tvDrawerUserName.text = viewModel.username
        setupNavigationDrawerMenuItems(
            nvDrawer,
            viewModel.userAssociation.customActionsGroup
        )
    }

    private fun setupNavigationDrawerMenuItems(
        navigationView: NavigationView,
        customActions: Array<TSMenuActionsGroup>?
    ) {
        val navigationDrawerItems: MutableList<UINavigationGroup> = ArrayList()
        // A null customActionsGroup leaves the menu empty, but the settings button is still wired
        // up.
        if (customActions != null)
            navigationDrawerItems.addAll(getCustomActions(customActions))

        val layoutManager = LinearLayoutManager(requireContext())
        val adapter = ExpandableMenuRecyclerViewAdapter(
            requireActivity(),
            navigationDrawerItems
        )
        menuRecyclerView.setHasFixedSize(true)
        menuRecyclerView.layoutManager = layoutManager
        menuRecyclerView.adapter = adapter
        // Each call adds another decoration. This runs once per onViewCreated, against a freshly
        // inflated RecyclerView.
        menuRecyclerView.addItemDecoration(
            CustomActionDividerDecoration(
                menuRecyclerView.context,
                menuRecyclerView.context.getColorHex(R.color.eac_menu_nav_item_separator)
            )
        )

        setupSettingButton()
    }

    private fun setupSettingButton() {
        // When the association has no settings action, a fallback AUTHENTICATE action with
        // "config_menu_login" is used. It is invoked directly on click rather than through
        // sharedItemLiveData, so the observer's routing does not apply to it.
        val action = viewModel.userAssociation.findAction(ActionKeys.SETTINGS) ?: TSAction(
            ActionKeys.SETTINGS,
            "config_menu_login",
            TSInvocationType.AUTHENTICATE,
            ExecutionType.REGULAR
        )
        navViewSettings.setOnClickListener {
            action.invoke(viewModel)
            drawerLayout.closeDrawers()
        }
    }

    private fun getCustomActions(customActionsGroups: Array<TSMenuActionsGroup>): Collection<UINavigationGroup> {
        val navigationDrawerItems: MutableList<UINavigationGroup> = ArrayList()
        // One UINavigationGroup is added per input group, even when the group or its actions are
        // null; in that case its item list is empty. The cast requires every action to be a
        // TSMenuAction.
        for (index in customActionsGroups.indices) {
            val items = ArrayList<UINavigationItem>()
            val group = customActionsGroups[index]
            group?.actions?.let {
                for (actionIdx in it.indices) {
                    items.add(UINavigationItem(it[actionIdx] as TSMenuAction, sharedItemLiveData))
                }
            }
            navigationDrawerItems.add(UINavigationGroup(group, items, sharedItemLiveData))
        }
        return navigationDrawerItems
    }

    private fun setupSideDrawerToggles() {
        //Side Drawer
        appActivity.setSupportActionBar(toolbarView)
        appActivity.supportActionBar.let {
            it?.setDisplayHomeAsUpEnabled(true)
            it?.setHomeAsUpIndicator(R.drawable.menu_icon)
        }
        val actionBarDrawerToggle = ActionBarDrawerToggle(
            appActivity,
            drawerLayout,
            toolbarView,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        // The toggle must be registered as a drawer listener so its icon follows drawer slides.
        // syncState then aligns the icon with the drawer's current open or closed state.
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        actionBarDrawerToggle.syncState()
    }

    private fun onCompleteLogout(): TSObserver<Boolean, AuthenticationError> {
        return object : TSObserver<Boolean, AuthenticationError>() {
            /**
             * A completed logout always leads back to enrolment; the Boolean result is not
             * inspected.
             */
            override fun onComplete(r: Boolean) {
                Timber.d("Logout completed")
                val enrollIntroFragment = EnrollIntroFragment()
                containerActivity.switchFragment(enrollIntroFragment)
            }

            override fun onReject(e: AuthenticationError) {
                // On rejection the fragment stays put. The error code and message are logged, and
                // views hosted for clientContext are removed when a context exists.
                Timber.e("Logout failed for %s with %s.. ", e.errorCode, e.message)
                clientContext?.let { DefaultUIHandlerHostingContext.removeViews(it) }
            }
        }
    }


    /**
     * A device management session that removed this device leaves no user bound: back to the
     * enrolment, as after a logout.
     */
    private fun onSessionEnded() = object : TSObserver<Boolean, AuthenticationError>() {
        override fun onComplete(r: Boolean) {
            // Both conditions must hold; because of &&, the bound users list is checked only after
            // containsAndRemove returns true for "ts_device_removed".
            if (clientContext.containsAndRemove("ts_device_removed") && viewModel.boundUsersList.isEmpty()) {
                containerActivity.switchFragment(EnrollIntroFragment())
            }
        }

        // A rejected session end is ignored, and the screen stays as it is.
        override fun onReject(e: AuthenticationError) {
        }
    }

    /**
     * Reports every back click type as handled.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean = true
}
