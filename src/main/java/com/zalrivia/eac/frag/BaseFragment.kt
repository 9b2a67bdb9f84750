package com.zalrivia.eac.frag

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.zalrivia.eac.R
import com.zalrivia.eac.UIApplier
import com.zalrivia.eac.bound.BoundUserFragment
import com.zalrivia.eac.enroll.EnrollFragment
import com.ts.exampleapp.arch.EACViewModel
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.TSColor
import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.UIStyle
import com.ts.sdk.ui.base.mvvm.TSFragment.Companion.appActivity
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.utils.closeKeyboard
import com.ts.sdk.ui.base.utils.getColorCompat
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.views.IntroTextView
import com.ts.sdk.ui.views.styles.StyleBundle

import java.util.LinkedHashMap

/**
 * Holds majority of the common base functionality that is not handled eleswhere.
 */
abstract class BaseFragment : Fragment(), TSView {

    /// Present navigation type for home in tool bar/action bar.
    enum class HomeNavigationType {
        None,
        Back,
        Cancel
    }

    /// This provides the screens layout file.
    @LayoutRes
    abstract fun provideLayoutView(): Int?

    open fun homeNavigationType() = HomeNavigationType.None

    /**
     * The parent fragment, when it is a BaseFragment.
     */
    val Fragment.appParentFragment: BaseFragment?
        get() {
            // Null when there is no parent or the parent is not a BaseFragment.
            return parentFragment as? BaseFragment
        }

    /**
     * The entity that will be managing the viewmodel for each of these views.
     */
    val viewModel by lazy {
        // Built on first access, bound to this fragment and an empty map.
        EACViewModel.instance(
            this,
            LinkedHashMap()
        )
    }

    /// The application of UI and Styles.
    protected val uiApplier by lazy {
        UIApplier()
    }

    lateinit var toolbarView: Toolbar
    lateinit var toolbarIntro: IntroTextView

    /// The context of the presenting UI, the theme/flow/etc of the data being presented.
    private val _uiContext = object : UIContext {
        // Tags are ignored; every caller gets the same style with no colours, no size, and bold
        // and masking off.
        override fun getStyle(tags: List<String>): UIStyle {
            //TODO: setup the usage of tags to apply the style.
            return object : UIStyle {
                override fun getFontBold(): Boolean? = false
                override fun getMaskInput(): Boolean? = false
                override fun getBackgroundColor(): TSColor? = null
                override fun getFontName(): String? = ""
                override fun getFontSize(): Int? = null
                override fun getIconColor(): TSColor? = null
                override fun getImageUrl(): String? = ""
                override fun getLineColor(): TSColor? = null
                override fun getTintColor(): TSColor? = null
            }
        }

        override fun formatString(key: String, args: List<String>?): String {
            // requireContext throws if the fragment is not attached, so these lookups work only
            // while it is.
            return requireContext().findString(key, args)
        }

        override fun getString(key: String): String {
            return requireContext().findString(key)
        }
    }

    /// The appropriate style bundle for the current fragment.
    val styleBundle: StyleBundle by lazy {
        StyleBundle(
            _uiContext,
            object : DefaultUIScreen {
                override val name: String
                    //TODO: mechanism for getting this right once added.
                    get() = "standalone"
            },
            AuthenticatorSessionMode.Authentication
        )
    }

    override fun addToolbarNavigationListener(toolbarView: Toolbar) {
        super.addToolbarNavigationListener(toolbarView)
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        return super.onBackPressed(backClickType)
    }

    protected fun getSupportActionBar(): ActionBar? {
        // Null when the hosting activity has no support action bar.
        return appActivity.supportActionBar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // With no layout, the platform default view is used and none of the click or background
        // setup below applies.
        provideLayoutView()?.let { layoutRes ->

            val root = inflater.inflate(layoutRes, container, false)

            // Root to be clickable, so it doesn't pass click events through to upper views/layers.
            root.isClickable = true
            root.isFocusableInTouchMode = true
            root.isFocusable = true

            // Set the background color of the screen manually, which should be done for every screen,
            // at it's most base view.
            root.setBackgroundColor(root.context.getColorCompat(R.color.ts_screen_background))

            return root
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views inflated from provideLayoutView already carry the screen background, so this
        // fallback only colours views made some other way.
        if (view.background == null) view.setBackgroundColor(ContextCompat.getColor(context!!, R.color.ts_components_background))

        // Consume clicks so they don't reach the views underneath.
        view.isClickable = true

        // Initialize, any/all, needed toolbar widget items.
        toolbarView = initializeToolbarView(view)
        toolbarIntro = initializeToolbarIntro(view)

        // Only the root fragment configures the window and the action bar.
        if (parentFragment == null) {

            // Setup the window settings.
            modifyWindowSettings()

            // Assign the toolbar view, as needed.
            toolbarView?.let { toolbar ->
                appActivity.setSupportActionBar(toolbar)

                // Handle the display of a home navigatin button or not.
                if (homeNavigationType() != HomeNavigationType.None) {
                    setHomeNavigation(toolbar)
                }
            }
        }

        // Apply the base screen UI changes.
        uiApplier.applyBaseScreen(this, view)
    }

    private fun initializeToolbarView(view:View):Toolbar {
        // Initialize, any/all, needed toolbar widget items.
        val toolbarInView = view.findViewById<Toolbar>(R.id.toolbarView)
        // Only a toolbar inside this fragment's own view gets its title blanked; one borrowed from
        // the root view keeps its title.
        if(toolbarInView != null) {
            toolbarInView.setTitle("")
            return toolbarInView
        }

        // Fall back to the toolbar in the root view.
        val toolbarInRoot = view.rootView.findViewById<Toolbar>(R.id.toolbarView)
        if(toolbarInRoot != null) {
            return toolbarInRoot
        } else {

            // Fall back to a detached toolbar so there is always one to work with.
            return Toolbar(requireActivity())
        }
    }

    private fun initializeToolbarIntro(view:View):IntroTextView {
        // A view with this id that is not an IntroTextView is skipped, and the search moves on to
        // the root view.
        view.findViewById<View>(R.id.toolbarIntro)?.let { toolbarIntroInView ->
            (toolbarIntroInView as? IntroTextView)?.let {
                return it
            }
        }

        // Fall back to the intro in the root view.
        view.rootView.findViewById<IntroTextView>(R.id.toolbarIntro)?.let {
            return it
        }

        // Fall back to a detached intro view.
        return IntroTextView(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the fragment leaves the foreground.
        closeKeyboard()
    }

    override fun onDestroyView() {

        // Handle this being the root or not.
        if (parentFragment == null) {

            appActivity.setSupportActionBar(null)

            // Reset the window to what it was before.
            resetWindowSettings()
        }

        super.onDestroyView()
    }

    /**
     * Replace the modification of the toolbar navigation icon.
     */
    fun replaceHomeNavigation(type: HomeNavigationType) {
        getSupportActionBar()?.let { supportBar ->

            when (type) {
                // None disables the home button and removes the indicator drawable.
                HomeNavigationType.None -> {

                    // Ensure there is no left icon/drawable.
                    supportBar.setDisplayHomeAsUpEnabled(false)
                    supportBar.setHomeButtonEnabled(false)

                    supportBar.setHomeAsUpIndicator(null)
                }

                HomeNavigationType.Back -> {
                    supportBar.setHomeAsUpIndicator(R.drawable.ts_ic_nav_back)
                }

                HomeNavigationType.Cancel -> {
                    supportBar.setHomeAsUpIndicator(R.drawable.ts_ic_nav_cancel)
                }
                else -> {}
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Clear any existing menu items.
        menu.clear()

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Default is no navigation and no drawable.
     * Setup - the proper icon for cancel or going back.
     * Dynamic calls after to change is not supported here.
     * See replaceHomeNavigation(...) to swap the navigation icon when needed.
     */
    fun setHomeNavigation(toolbarView: Toolbar, navType: HomeNavigationType = homeNavigationType()) {

        // None does nothing here: no flags, no icon, no listener.
        if (navType != HomeNavigationType.None) {
            appActivity.supportActionBar?.let { supportBar ->

                // Insure the up icon is even displayed for an activity.
                supportBar.setDisplayHomeAsUpEnabled(true)
                supportBar.setHomeButtonEnabled(true)

                // With None ruled out above, only Back and Cancel reach here; any other value
                // throws.
                val resValue = when (navType) {
                    HomeNavigationType.Back -> R.drawable.ts_ic_nav_back
                    HomeNavigationType.Cancel -> R.drawable.ts_ic_nav_cancel
                    else -> {
                        throw DefaultUIHandlerUnsupportedException("HomeNavigationType of type $navType is unknown. Add implementation.")
                    }
                }

                supportBar.setHomeAsUpIndicator(resValue)

                // Add click listener for navigation icon.
                addToolbarNavigationListener(toolbarView)
            }
        }
    }

    /**
     * -10 is the "nothing recorded" mark: resetWindowSettings restores any other value,
     * so orientation is left alone unless a real value was saved here.
     */
    private var unmodifiedOrientation: Int = -10
    fun modifyWindowSettings() {
        activity?.let { currActivity ->

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                unmodifiedOrientation = currActivity.requestedOrientation
                // ORIENTATION_SUPPORT lets the screen rotate freely; otherwise it is held in
                // portrait until resetWindowSettings.
                currActivity.requestedOrientation = if (DefaultUIHandlerHostingContext.ORIENTATION_SUPPORT) {
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }

            // Keep the screen content secure while this screen is shown.
            if (DefaultUIHandlerHostingContext.SECURED) {
                // FLAG_SECURE stops screenshots and showing the window on non-secure displays; it
                // stays set until resetWindowSettings clears it.
                currActivity.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
            }
        }
    }

    fun resetWindowSettings() {
        activity?.let { currActivity ->

            if (unmodifiedOrientation != -10) {
                currActivity.requestedOrientation = unmodifiedOrientation
            }

            // Clear the secure flag set in modifyWindowSettings.
            if (DefaultUIHandlerHostingContext.SECURED) {
                currActivity.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    interface UIApplierInterface {

        // Declare all the support base-level views that may need to adjust.
        fun applyBaseScreen(fragment: BaseFragment, view: View) {
        }

        fun applyScreen(fragment: BoundUserFragment, view: View) {
        }

        fun applyScreen(fragment: EnrollFragment, view: View) {
        }
    }
}
