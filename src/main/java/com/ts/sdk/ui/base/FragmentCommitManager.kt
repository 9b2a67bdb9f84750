/*
 * Commits fragment and dialog changes to one FragmentManager only while its Lifecycle is RESUMED.
 * Otherwise it queues them as kind and fragment pairs, which onResume replays in call order
 * through the same public methods. Every public mutator returns the manager, so calls chain,
 * usually starting with setId to pick the container. Committed fragments are tagged "View" or
 * "Dialog". findCurrentFragment relies on those tags to tell what is shown, and replace and add
 * use it to skip re-committing the same instance.
 */
package com.ts.sdk.ui.base

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import timber.log.Timber

/**
 * Both secondary constructors pair a FragmentManager with the Lifecycle of the same activity or
 * fragment, which both gates commits and drives the replay.
 */
class FragmentCommitManager constructor(
    private val fragmentManager: FragmentManager,
    private val lifecycle: Lifecycle,
    private val withAnimation: Boolean = false
) : LifecycleObserver {

    constructor(activity: AppCompatActivity, withAnimation: Boolean = false) : this(
        activity.supportFragmentManager,
        activity.lifecycle,
        withAnimation
    )

    constructor(fragment: Fragment, withAnimation: Boolean = false) : this(
        fragment.childFragmentManager,
        fragment.lifecycle,
        withAnimation
    )

    companion object {
        // Operation kinds stored in providedFragments; onResume compares them only by equality, so
        // any other value would be ignored on replay.
        private const val KEY_REMOVE = 1
        private const val KEY_REPLACE = 2
        private const val KEY_DIALOG = 4

        // Tags given on commit; findCurrentFragment matches them as substrings, and replace and
        // add look up the "Dialog" tag to find a visible dialog.
        private const val FRAGMENT_TAG_VIEW = "View"
        private const val FRAGMENT_TAG_DIALOG = "Dialog"
    }

    /**
     * Operations recorded while not RESUMED, kept in call order; duplicates are kept and each one
     * is replayed.
     */
    private var providedFragments = mutableListOf<Pair<Int, Fragment?>>()

    /**
     *  id in which the current active fragment lies.
     */
    @IdRes
    var providedId: Int = 0
        private set

    init {
        // Registration makes onResume and onDestroy run; onDestroy unregisters it again.
        lifecycle.addObserver(this)
    }

    private fun getFragmentTransaction(): FragmentTransaction {
        // A new transaction is started on every call; with withAnimation set, enter and exit use
        // the platform slide animations.
        return fragmentManager.beginTransaction().apply {
            if (withAnimation) {
                setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
            }
        }
    }

    /**
     *  Make sure we can't operate other fragments when we are in onPause() lifecycle and such.
     *  Fragment operations may be prevented during an activity bad state (onPause).
     */
    private fun isValidLifecycleState(): Boolean {
        // Only RESUMED passes; STARTED (paused), CREATED and DESTROYED all make callers queue
        // instead of committing.
        return lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Replays in insertion order; KEY_DIALOG entries are only added by addDialog, so the cast
        // holds.
        providedFragments.forEach { providedFragmentPair ->
            when (providedFragmentPair.first) {
                KEY_REPLACE -> replace(providedFragmentPair.second)
                KEY_REMOVE -> remove(providedFragmentPair.second)
                KEY_DIALOG -> addDialog(providedFragmentPair.second as DialogFragment)
            }
        }
        // A fresh list replaces the old one, so the same operations are not replayed at the next
        // resume.
        providedFragments = mutableListOf()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycle.removeObserver(this)
    }

    private fun isValidFragment(fragment: Fragment?): Boolean {
        // Null is logged as an error and stops the caller; any non-null fragment is accepted.
        return when (fragment) {
            null -> {
                Timber.e("Provided fragment is null. stopping fragment commit.")
                false
            }
            else -> true
        }
    }

    /**
     * Sets the container id used by replace and add; it is 0 until called, so set it before the
     * first commit.
     */
    fun setId(@IdRes providedId: Int): FragmentCommitManager {
        this.providedId = providedId
        return this
    }

    fun replace(fragment: Fragment?): FragmentCommitManager {
        // While a fragment tagged "Dialog" is visible, the call only dismisses and removes that
        // dialog and returns; the given fragment is neither committed nor queued.
        fragmentManager.findFragmentByTag(FRAGMENT_TAG_DIALOG)?.let {
            if (it.isVisible) {
                return removeDialog(it as DialogFragment)
            }
        }

        if (!isValidFragment(fragment)) {
            return this
        }

        // Non-null is guaranteed by the check above.
        val frag = fragment!!

        if (isValidLifecycleState()) {
            // Fragment equality is identity, so only the very same instance already reported by
            // findCurrentFragment is skipped; a new instance of the same class is still committed.
            if (frag == findCurrentFragment()) {
                Timber.w(
                    "replace() stopped. trying to replace fragment with currently displayed fragment. name; %s",
                    frag.javaClass.simpleName
                )
                return this
            }

            getFragmentTransaction().apply {
                // Tagged "View" so findCurrentFragment finds it; commit() returns the transaction
                // id, which is only logged.
                replace(providedId, frag, FRAGMENT_TAG_VIEW)
                val commitResult = commit()
                Timber.d(
                    "replace() for fragment: %s. Did fragment replace worked? %s",
                    frag.javaClass.simpleName,
                    commitResult
                )
            }

        } else {
            // onResume calls replace again, which re-runs the dialog and duplicate checks.
            providedFragments.add(Pair(KEY_REPLACE, frag))
        }
        return this
    }

    fun add(fragment: Fragment?): FragmentCommitManager {
        // Same rule as in replace: a visible dialog is removed and nothing else happens.
        fragmentManager.findFragmentByTag(FRAGMENT_TAG_DIALOG)?.let {
            if (it.isVisible) {
                return removeDialog(it as DialogFragment)
            }
        }

        if (!isValidFragment(fragment)) {
            return this
        }

        if (isValidLifecycleState()) {
            if (fragment!! == findCurrentFragment()) {
                Timber.w(
                    "add() stopped. trying to add fragment with currently displayed fragment. name; %s",
                    fragment.javaClass.simpleName
                )
                return this
            }

            getFragmentTransaction().apply {
                // Unlike replace, this stacks the fragment in the container without removing the
                // ones already there.
                add(providedId, fragment, FRAGMENT_TAG_VIEW)
                val commitResult = commit()
                Timber.d(
                    "add() for fragment: %s. Did fragment add worked? %s",
                    fragment.javaClass.simpleName,
                    commitResult
                )
            }

        } else {
            providedFragments.add(Pair(KEY_REPLACE, fragment))
        }
        return this
    }

    fun remove(fragment: Fragment?): FragmentCommitManager {
        if (!isValidFragment(fragment)) {
            return this
        }

        // Dialog fragments go to removeDialog before the lifecycle check, since removeDialog does
        // its own check and queueing.
        if (fragment is DialogFragment) {
            Timber.d("remove() for dialog-fragment %s", fragment.javaClass.simpleName)
            return removeDialog(fragment)
        } else if (isValidLifecycleState()) {
            Timber.d("remove() for fragment %s", fragment!!.javaClass.simpleName)

            getFragmentTransaction().apply {
                // make sure there is no other fragments that from same type that are still alive.
                remove(fragment)
                // findFragment searches newest first, so at most one extra instance of the same
                // class is removed in the same transaction; with fragments [A1, B, A2], removing
                // A1 also removes A2.
                val otherFragment = findFragment(fragment.javaClass)
                if(otherFragment != null && otherFragment != fragment) {
                    Timber.d("remove() for saved fragment fragment %s", otherFragment.javaClass.simpleName)
                    remove(otherFragment)
                }
                commit()
            }

        } else {
            // Replayed by onResume through remove(fragment).
            providedFragments.add(Pair(KEY_REMOVE, fragment))
        }
        return this
    }

    fun remove(): FragmentCommitManager {
        // Removes whatever findCurrentFragment reports, which may be a dialog; remove(fragment)
        // then routes it to removeDialog.
        val fragment = findCurrentFragment()
        if (fragment != null) {
            Timber.d(
                "remove() about to remove fragment that was found by id. fragment: %s",
                fragment.javaClass.simpleName
            )
            remove(fragment)
        } else {
            Timber.w("remove() No fragment was found to remove.")
        }
        return this
    }

    // Dialog fragment support, add must be used to dialog as we use .show() to show dialog.
    fun addDialog(fragment: DialogFragment): FragmentCommitManager {
        if (!isValidFragment(fragment)) {
            return this
        }

        if (isValidLifecycleState()) {
            fragment.apply {
                // show() commits its own transaction with the "Dialog" tag, which replace, add and
                // findCurrentFragment look for.
                show(this@FragmentCommitManager.fragmentManager, FRAGMENT_TAG_DIALOG)
            }
        } else {
            // onResume casts this entry back to DialogFragment and calls addDialog.
            providedFragments.add(Pair(KEY_DIALOG, fragment))
        }
        return this
    }

    fun removeDialog(fragment: DialogFragment): FragmentCommitManager {
        if (isValidLifecycleState()) {
            try {
                // we need to dismiss as we are showing. but this could assert.
                if (fragment.showsDialog || fragment.dialog?.isShowing == true) {
                    Timber.d("removeDialog() calling dismiss. df: %s", fragment.javaClass.simpleName)
                    fragment.dialog?.dismiss()
                }
            } catch (ignored: Exception) {
                Timber.d(
                    "removeDialog() failed to dismiss dialog although dialog is shown. df: %s",
                    fragment.javaClass.simpleName
                )
            }

            Timber.d("removeDialog() for fragment %s", fragment.javaClass.simpleName)
            getFragmentTransaction().apply {
                // make sure there is no other fragment that from same type that are still alive.
                remove(fragment)
                val otherFragment = findFragment(fragment.javaClass)
                if(otherFragment != null && otherFragment != fragment) {
                    Timber.d("removeDialog() for saved fragment fragment %s", otherFragment.javaClass.simpleName)
                    remove(otherFragment)
                }
                commit()
            }
        } else {
            // Queued as a plain remove; on replay remove(fragment) sees a DialogFragment and comes
            // back here.
            providedFragments.add(Pair(KEY_REMOVE, fragment))
        }
        return this
    }

    fun findFragment(fragmentClass: Class<*>): Fragment? {
        // Matches by canonical class name rather than instance, so any instance of that exact
        // class matches, while subclasses do not.
        val canonicalName = fragmentClass.canonicalName!!
        // Reversed so the most recently added match wins; returns null when none matches.
        fragmentManager.fragments.asReversed().forEach {
            if (canonicalName == it.javaClass.canonicalName) {
                return it
            }
        }
        return null
    }

    fun findCurrentFragment(): Fragment? {
        fragmentManager.fragments.asReversed().forEach {
            val tag = it.tag
            // Substring match, so a tag such as "MainView" also counts; the newest tagged fragment
            // is returned and untagged ones are skipped.
            if (tag?.contains(FRAGMENT_TAG_VIEW) == true || tag?.contains(FRAGMENT_TAG_DIALOG) == true) {
                return it
            }
        }
        return null
    }

    fun findFragments(): List<Fragment> {
        // Returns the fragments in the order the FragmentManager reports them, unfiltered by tag.
        return fragmentManager.fragments
    }
}
