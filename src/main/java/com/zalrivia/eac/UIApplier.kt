/*
 * Styles the enrollment and bound-user screens and builds the bound user's navigation drawer. For
 * a bound user it loads the organization logo, registers an observer on a shared journey LiveData,
 * then binds the drawer views and fills the menu from the association's custom action groups.
 * Every menu group and item receives the same LiveData, and the observer routes each journey it
 * gets to a view model method before closing the drawer. The settings button skips this route and
 * invokes its action directly.
 */
package com.zalrivia.eac

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.navigation.NavigationView
import com.zalrivia.eac.bound.BoundUserFragment
import com.zalrivia.eac.customs.SETTINGS
import com.zalrivia.eac.enroll.EnrollFragment
import com.zalrivia.eac.frag.BaseFragment
import com.zalrivia.eac.ui.navigationmenu.ExpandableMenuRecyclerViewAdapter
import com.zalrivia.eac.ui.navigationmenu.UINavigationGroup
import com.zalrivia.eac.ui.navigationmenu.UINavigationItem
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.utils.getColorHex
import com.ts.sharedui.navigationmenu.CustomActionDividerDecoration
import com.ts.sharedui.provision.ActionKeys
import com.ts.sharedui.provision.ExecutionType
import com.ts.sharedui.provision.TSAction
import com.ts.sharedui.provision.TSInvocationType
import com.ts.sharedui.provision.TSJourney
import com.ts.sharedui.provision.TSMenuActionsGroup

class UIApplier : BaseFragment.UIApplierInterface {
    /**
     * Handed to each UINavigationGroup and UINavigationItem, so any journey set on it reaches the
     * observer registered in initSharedItemLiveData.
     */
    protected val sharedItemLiveData: MutableLiveData<TSJourney> = MutableLiveData()

    /**
     * Assigned in setupDrawer; any read before that call throws.
     */
    protected lateinit var ivNavLogo: ImageView
    protected lateinit var drawerLayout: DrawerLayout
    protected lateinit var menuRecyclerView: RecyclerView
    protected lateinit var navViewSettings: TextView
    protected lateinit var tvDrawerUserName: TextView

    override fun applyScreen(fragment: EnrollFragment, view: View) {
        // Enrollment screens get only the default behavior.
        super.applyScreen(fragment, view)
    }

    override fun applyScreen(fragment: BoundUserFragment, view: View) {
        super.applyScreen(fragment, view)
        // The intro toolbar is hidden on the bound-user screen.
        fragment.toolbarIntro.visibility = View.GONE

        with(fragment.viewModel) {
            // The logo is loaded only when bound; Glide ties the request to the fragment, scales
            // with centerInside without cropping, and caches on disk with DiskCacheStrategy.ALL.
            if (isBound()) {
                val userAssociation = provision.userAssociation
                // If the layout has no logo view, loading is skipped.
                view.findViewById<ImageView>(R.id.iv_nav_logo)?.apply {
                    Glide.with(fragment)
                        .load(userAssociation.branding.organizationLogo)
                        .apply(
                            RequestOptions()
                                .centerInside()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        ).into(this)
                }
            }
        }

        // Registering before setupDrawer still works: a journey already held returns early before
        // drawerLayout is touched, and new journeys come only from menu entries that setupDrawer
        // builds.
        initSharedItemLiveData(fragment)
        setupDrawer(fragment, view)

    }

    protected fun initSharedItemLiveData(fragment: BoundUserFragment) {
        // Tied to the view's lifecycle, so posts reach it only while the view is active. A journey
        // already held from an earlier view is not dispatched again.
        var skipStale = sharedItemLiveData.value != null
        // Example: if an earlier view left a journey, skipStale starts true, so that value's first
        // delivery is dropped and the next one is routed; with no held value, the first journey is
        // routed.
        sharedItemLiveData.observe(fragment.viewLifecycleOwner,  { journey ->
            if (skipStale) {
                skipStale = false
                return@observe
            }
            // actions are run by the view model, other journeys invoke themselves
            when(journey) {
                is TSAction -> {
                    // Actions are matched by key and other journeys by journeyId; the same five
                    // names go to the same view model methods in both branches.
                    when(journey.key) {
                        "config" -> {
                            fragment.viewModel.configuration(journey)
                        }
                        "logout" -> {
                            fragment.viewModel.logout(journey)
                        }
                        "soft_token" -> {
                            fragment.viewModel.totp(journey)
                        }
                        "dm" -> {
                            fragment.viewModel.deviceManagement(journey)
                        }
                        "approval" -> {
                            fragment.viewModel.approvalWithSession(journey)
                        }
                        else -> {
                            fragment.viewModel.invoke(journey)
                        }
                    }
                }
                else -> {
                    when(journey.journeyId) {
                        "config" -> {
                            fragment.viewModel.configuration(journey)
                        }
                        "logout" -> {
                            fragment.viewModel.logout(journey)
                        }
                        "soft_token" -> {
                            fragment.viewModel.totp(journey)
                        }
                        "dm" -> {
                            fragment.viewModel.deviceManagement(journey)
                        }
                        "approval" -> {
                            fragment.viewModel.approvalWithSession(journey)
                        }
                        else -> {
                            journey.invoke(fragment.viewModel)
                        }
                    }
                }
            }
            // Reached after every routed journey, not after a skipped stale one.
            drawerLayout.closeDrawers()
        })
    }

    private fun setupDrawer(fragment: BoundUserFragment, view: View) {
        // These fields must be bound before the two setup calls below, which read them.
        drawerLayout = view.findViewById(R.id.drawer_layout)
        menuRecyclerView = view.findViewById(R.id.menu_recycler_view)
        navViewSettings = view.findViewById(R.id.nav_view_settings)
        tvDrawerUserName = view.findViewById(R.id.tv_drawer_user_name)
        ivNavLogo = view.findViewById(R.id.iv_nav_logo)
        setupSideDrawerView(fragment, view)
        setupSideDrawerToggles(fragment)
    }

    private fun setupSideDrawerView(fragment: BoundUserFragment, view: View) {
        val navigationView = view.findViewById<NavigationView>(R.id.navView)
        // Shows the view model's username in the drawer header.
        tvDrawerUserName.text = fragment.viewModel.username
        setupNavigationDrawerMenuItems(fragment, navigationView, fragment.viewModel.userAssociation.customActionsGroup)
    }

    private fun setupNavigationDrawerMenuItems(fragment: BoundUserFragment, navigationView: NavigationView, customActions: Array<TSMenuActionsGroup>?) {
        val data = ArrayList<UINavigationGroup>()
        // A null group array leaves the menu empty, but the adapter and settings button are still
        // set up.
        if (customActions != null) {
            data.addAll(getCustomActions(fragment, customActions))
        }

        val layoutManager = LinearLayoutManager(fragment.requireContext())
        val ma = fragment.requireActivity()
        val menuAdapter = ExpandableMenuRecyclerViewAdapter(ma, data)
        menuRecyclerView.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = menuAdapter
            // The divider color comes from the eac_menu_nav_item_separator resource.
            addItemDecoration(CustomActionDividerDecoration(context, context.getColorHex(R.color.eac_menu_nav_item_separator)))
        }
        setupSettingButton(fragment)
    }

    private fun setupSettingButton(fragment: BoundUserFragment) {
        // When the association has no settings action, a built-in one that authenticates with
        // "config_menu_login" is used.
        val action = fragment.viewModel.userAssociation.findAction(ActionKeys.SETTINGS) ?: TSAction(ActionKeys.SETTINGS, "config_menu_login", TSInvocationType.AUTHENTICATE, ExecutionType.REGULAR)
        navViewSettings?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Invoked directly rather than through the shared LiveData, so the "config"
                // routing in the observer does not apply here.
                action.invoke(fragment.viewModel)
                drawerLayout.closeDrawers()
            }
        })
    }

    private fun getCustomActions(fragment: BoundUserFragment, customActions: Array<TSMenuActionsGroup>): Collection<UINavigationGroup> {
        val result = ArrayList<UINavigationGroup>()
        // One group per entry, kept in array order.
        for (i in 0..customActions.lastIndex) {
            val actions = ArrayList<UINavigationItem>()
            var customActionGroup = customActions[i]
            // A group with null actions gets an empty item list.
            customActionGroup?.actions?.forEach { item ->
                actions.add(UINavigationItem(item, sharedItemLiveData))
            }
            result.add(UINavigationGroup(customActionGroup, actions, sharedItemLiveData))

        }
        return result
    }
    private fun setupSideDrawerToggles(fragment: BoundUserFragment) {
        with(TSFragment) {
            (fragment.appActivity).setSupportActionBar(fragment.toolbarView)
            (fragment.appActivity).supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                it.setHomeAsUpIndicator(R.drawable.menu_icon)
            }
            val toggle = ActionBarDrawerToggle(
                fragment.appActivity,
                drawerLayout,
                fragment.toolbarView,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            )
            // Lets the toggle's indicator follow drawer slides and open and close events.
            drawerLayout.addDrawerListener(toggle)
            // Matches the indicator to the drawer's current open state.
            toggle.syncState()
        }
    }

    /**
     * No shared styling is applied to base fragments.
     */
    override fun applyBaseScreen(fragment: BaseFragment, view: View) {

    }
}
