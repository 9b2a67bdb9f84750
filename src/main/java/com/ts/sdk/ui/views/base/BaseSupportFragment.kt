package com.ts.sdk.ui.views.base

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment.Companion.appActivity
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.utils.closeKeyboard
import com.ts.sdk.ui.uihandler.DefaultUIFragment
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.ViewModelWithEscapeOptions
import com.ts.sdk.ui.views.EscapeBarContainer
import com.ts.sdk.ui.views.EscapeOptionsBar
import com.ts.sdk.ui.views.IntroTextView
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.applyStyleToStatusBar
import com.ts.sdk.ui.views.styles.applyStyleToToolbar
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.backgroundColorHex

/**
 * Class for the application UI. For more information please see [TSView].
 */
abstract class BaseSupportFragment : BaseFragment(), TSView,
    EscapeOptionsBar.EscapeOptionSelectedListener {
    lateinit var toolbarView: Toolbar
    lateinit var toolbarIntro: IntroTextView
    private var escapeBarContainer = EscapeBarContainer()
    private var unmodifiedOrientation = -10

    /**
     * Determines the type of icon displayed at the home navigation position. See [HomeNavigationType].
     *
     * @return The home navigation type to be displayed.
     */
    open fun homeNavigationType(): HomeNavigationType {
        return HomeNavigationType.None
    }

    /**
     * Null when there is no parent fragment or the parent is not a BaseSupportFragment.
     */
    val Fragment.appParentFragment: BaseSupportFragment?
        get() = parentFragment as? BaseSupportFragment

    protected val supportActionBar: ActionBar?
        get() = appActivity.supportActionBar


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lateinit views are assigned only here, so reading them before onViewCreated throws.
        toolbarView = initializeToolbarView(view)
        toolbarIntro = initializeToolbarIntro(view)

        val styleAttrs = UIStyleAttributes(styleBundle)
        if (this is DefaultUIFragment<*>) {
            // Only set default app branding style if this was marked as default
            // fragment.
            view.setBackgroundColor(
                uiContext.getStyle(
                        UIStyleAttributes(styleBundle, "body"), arrayOf()
                    ).backgroundColorHex
            )
            toolbarIntro.applyStyleBundle(styleBundle)
            uiContext.applyStyleToStatusBar(styleAttrs, appActivity)
            // Requires the fragment's root view to be a ViewGroup, or the cast throws.
            val vg = (view as ViewGroup)
            val escapeOptions = viewModel
                ?.actionContext
                ?.escapeOptions
            // When create returns null, nothing is added and the escape bar frame keeps its layout
            // visibility.
            escapeBarContainer.create(vg, escapeOptions, this)
                ?.let {
                    view.findViewById<FrameLayout>(R.id.escapeOptionsBar)?.apply {
                        visibility = View.VISIBLE
                        addView(it)
                    }
                }
            styleBundle?.let { escapeBarContainer.applyStyleBundle(it) }

            val sectionsSeparator = view.findViewById<View>(R.id.ts_section_separator)
            if (sectionsSeparator != null) {
                uiContext.applyStyleToSectionSeparator(styleAttrs, sectionsSeparator)
            }
        }

        // Changing window settings and actionbar only if it's parent fragment.
        // Otherwise we do not want to change anything.
        if (parentFragment == null) {
            // Only a top-level fragment changes the action bar; the base class has already changed
            // its window settings. Nested fragments share what their parent set, and onDestroyView
            // undoes it under the same condition.
            // Must run before setHomeNavigation, which reads appActivity.supportActionBar and does
            // nothing while it is null.
            appActivity.setSupportActionBar(toolbarView)

            if (homeNavigationType() != HomeNavigationType.None) {
                setHomeNavigation(toolbarView)
            }

            if (this is DefaultUIFragment<*>) {
                this.uiContext.applyStyleToToolbar(styleAttrs, toolbarView)
            }
        }
    }

    /**
     * Initialize the toolbar view of the current fragment.
     *
     * @param view The current view of the fragment.
     * @return The toolbar view.
     */
    private fun initializeToolbarView(view: View): Toolbar {
        // (first) case: Try to find toolbar in current view.
        view.findViewById<Toolbar>(R.id.toolbarView)?.let {
            // Default title is hidden
            it.title = ""
            // Only a toolbar from this fragment's own layout has its title cleared. One borrowed
            // from the root view keeps its title.
            return it
        }

        // (second) case: Try to find toolbar in root of view.
        view.rootView.findViewById<Toolbar>(R.id.toolbarView)?.let {
            return it
        }

        // Last case: This fragment has no toolbar -> create a temporary one
        return Toolbar(requireActivity())
    }

    /**
     * Expects viewModel to be a ViewModelWithEscapeOptions. Any other value, including null, makes
     * the cast throw.
     */
    override fun onEscapeOptionSelected(opt: ActionEscapeOption) {
        ((this as DefaultUIFragment<*>).viewModel as ViewModelWithEscapeOptions).provideEscapeOption(opt)
    }

    /**
     * Initialize the intro view of the current fragment.
     *
     * @param view The current view of the fragment.
     * @return The intro view.
     */
    private fun initializeToolbarIntro(view: View): IntroTextView {
        (view.findViewById<View>(R.id.toolbarIntro) as? IntroTextView)?.let {
            return it
        }

        // (Second) case: Fragment uses parentFragment intro (if exist)
        (parentFragment as? BaseSupportFragment)?.view?.findViewById<IntroTextView>(R.id.toolbarIntro)?.let {
            // The parent's intro is used only when the parent is a BaseSupportFragment whose view
            // exists.
            return it
        }

        // Use root toolbar intro (if exists)
        view.rootView.findViewById<IntroTextView>(R.id.toolbarIntro)?.let {
            return it
        }

        // Last case: Fragment has no intro
        return IntroTextView(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        // The soft keyboard is dismissed whenever this fragment leaves the foreground.
        closeKeyboard()
    }

    override fun onDestroyView() {
        // Restores the action bar and window only for a top-level fragment. This runs before
        // super.onDestroyView.
        if (parentFragment == null) {
            appActivity.setSupportActionBar(null)
            resetWindowSettings()
        }
        super.onDestroyView()
    }

    /**
     * Replace the [HomeNavigationType], for example to cancel.
     *
     * @param type the updated home navigation type.
     */
    fun replaceHomeNavigation(type: HomeNavigationType) {
        // Does nothing when the activity has no support action bar.
        supportActionBar?.let {
            when (type) {
                // Cancel and Back only swap the icon. Home-as-up must already be enabled, for
                // example by setHomeNavigation.
                HomeNavigationType.Cancel -> {
                    it.setHomeAsUpIndicator(R.drawable.ts_ic_nav_cancel)
                }
                HomeNavigationType.Back -> {
                    it.setHomeAsUpIndicator(R.drawable.ts_ic_nav_back)
                }
                HomeNavigationType.None -> {
                    it.setDisplayHomeAsUpEnabled(false)
                    it.setHomeButtonEnabled(false)
                    it.setHomeAsUpIndicator(null)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items added by the activity or other fragments, so only this fragment's menu
        // items remain.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Set an [HomeNavigationType] at the home navigation point.
     *
     * @param toolbarView  The toolbar view of the fragment.
     * @param navType The home navigation type to be set.
     */
    fun setHomeNavigation(
        toolbarView: Toolbar,
        navType: HomeNavigationType = homeNavigationType()
    ) {
        // None leaves any existing indicator in place. To remove it, call
        // replaceHomeNavigation(None).
        if (navType == HomeNavigationType.None) return

        // set new home navigation
        appActivity.supportActionBar?.let { actBar ->
            actBar.setDisplayHomeAsUpEnabled(true)
            actBar.setHomeButtonEnabled(true)
            // None never gets here, so the else branch is hit only by a type not listed below.
            val type = when (navType) {
                HomeNavigationType.Cancel -> R.drawable.ts_ic_nav_cancel
                HomeNavigationType.Back -> R.drawable.ts_ic_nav_back
                else -> throw DefaultUIHandlerUnsupportedException("HomeNavigationType of " +
                        "type $navType is unknown. " +
                        "Add implementation.")
            }
            actBar.setHomeAsUpIndicator(type)

            // set click behavior on action bar home navigation icon
            addToolbarNavigationListener(toolbarView)
        }
    }

    /**
     * Home navigation types.
     */
    enum class HomeNavigationType {
        None, Back, Cancel
    }
}
