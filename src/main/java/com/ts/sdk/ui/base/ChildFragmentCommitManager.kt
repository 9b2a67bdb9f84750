/*
 * Swaps child fragments inside one container view of a parent fragment, using the parent's child
 * fragment manager. Each child is identified by its class simple name, which serves as both the
 * transaction tag and the back stack name. Setters return the manager so they can be chained
 * before replace. The toolbar setters act only when the parent is a BaseSupportFragment. Before a
 * child is committed, it receives a fresh arguments bundle built from the parent's arguments.
 */
package com.ts.sdk.ui.base

import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.ts.sdk.ui.views.IntroTextView
import com.ts.sdk.ui.views.base.BaseSupportFragment
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

class ChildFragmentCommitManager(val parentFragment: Fragment, @IdRes private val rootId: Int) {

    constructor(fragment: Fragment, vgContainer: ViewGroup) : this(fragment, vgContainer.id)

    private var shouldAddToBackStack = false

    val currentChild: Fragment?
        get() = parentFragment.childFragmentManager.findFragmentById(rootId)

    fun isCurrentChild(clazz: Class<out Fragment>): Boolean {
        // True only for a visible child of exactly this class; a subclass does not count.
        return currentChild?.run { this::class.java == clazz && isVisible } ?: false
    }

    @Deprecated("")
    fun setTitle(@StringRes titleRes: Int): ChildFragmentCommitManager {
        parentFragment.takeIf { it is BaseSupportFragment }?.let { (it as BaseSupportFragment).toolbarView?.setTitle(titleRes) }
        return this
    }

    @Deprecated("")
    fun setSubtitle(@StringRes subtitleRes: Int): ChildFragmentCommitManager {
        parentFragment.takeIf { it is BaseSupportFragment }?.let { (it as BaseSupportFragment).toolbarIntro?.setDefaultText(subtitleRes) }
        return this
    }

    /**
     * This flag applies only to the next committed transaction; only a committed replace clears
     * it.
     */
    fun shouldAddToBackStack(shouldAddToBackStack: Boolean): ChildFragmentCommitManager {
        this.shouldAddToBackStack = shouldAddToBackStack
        return this
    }

    fun setBackButton(button: BaseSupportFragment.HomeNavigationType): ChildFragmentCommitManager {
        parentFragment.takeIf { it is BaseSupportFragment }?.let { (it as BaseSupportFragment).replaceHomeNavigation(button) }
        return this
    }

    /**
     * Needs a primary constructor callable with no arguments, otherwise this fails at runtime.
     */
    fun replace(newFragment: KClass<out Fragment>) = replace(newFragment.primaryConstructor!!.call())

    fun replace(newFragment: Fragment) {
        val fragmentClass = newFragment::class.java

        // With flags 0, the pop removes the entries above the one named after this class.
        // Returning to an earlier child therefore reuses its instance instead of adding a copy.
        if (isCurrentChild(fragmentClass) || parentFragment.childFragmentManager.popBackStackImmediate(fragmentClass.simpleName, 0)) {
            return
        }

        newFragment.prepareWithParent(parentFragment)

        parentFragment.childFragmentManager.beginTransaction().apply {
            replace(rootId, newFragment, fragmentClass.simpleName)
            if (shouldAddToBackStack) addToBackStack(fragmentClass.simpleName)
            commit()
        }

        shouldAddToBackStack = false
    }

    fun remove() {
        parentFragment.childFragmentManager.findFragmentById(rootId)?.let { fragment ->
            parentFragment.childFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    companion object {
        fun Fragment.prepareWithParent(parentFragment: Fragment, addedBundle: Bundle? = null): Fragment {
            // Any arguments the fragment already had are replaced; keys in addedBundle override
            // equal keys copied from the parent.
            arguments = Bundle().also { bundle ->
                parentFragment.arguments?.let { bundle.putAll(it) }
                addedBundle?.let { bundle.putAll(it) }
            }
            return this
        }
    }
}
