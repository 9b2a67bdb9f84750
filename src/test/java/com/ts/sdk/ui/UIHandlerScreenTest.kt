/*
 * Gives subclasses a fresh activity, handler and client context before every test, then lets them
 * find shown screens and collect promise results. A test starts a session or promise with action
 * and clientContext. It then calls shown, which idles the looper and fetches the expected
 * fragment, and acts on that fragment's views. Finally it reads what the promise delivered from
 * the list that results returned.
 */
package com.ts.sdk.ui

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorRegistrationStatus
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.TSColor
import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.UIStyle
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.sdk.ui.uihandler.DefaultUIHandler
import com.ts.sdk.ui.uihandler.DefaultUIHandlerActivity
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.views.base.BaseSupportFragment
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Hosts the default UI as an app does: the real [DefaultUIHandler], its screens shown in a
 * [DefaultUIHandlerActivity] through the client context the SDK is handed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class UIHandlerScreenTest {

    protected lateinit var activity: DefaultUIHandlerActivity
    protected lateinit var handler: DefaultUIHandler
    protected lateinit var clientContext: MutableMap<String, Any>

    /** Texts are their own keys, so a test reads which message a screen chose. */
    protected val uiContext = object : UIContext {
        // Returns fixed colors and null for every optional style value, whatever the tags.
        override fun getStyle(tags: List<String>): UIStyle = object : UIStyle {
            override fun getFontBold(): Boolean? = null
            override fun getMaskInput(): Boolean? = null
            override fun getBackgroundColor() = TSColor("#FFFFFF")
            override fun getFontName(): String? = null
            override fun getFontSize(): Int? = null
            override fun getIconColor(): TSColor? = null
            override fun getImageUrl(): String? = null
            override fun getLineColor() = TSColor("#CCCCCC")
            override fun getTintColor() = TSColor("#1565C0")
        }

        // The key followed by the list's string form, so key "x" with args ["a"] reads "x[a]".
        override fun formatString(key: String, args: List<String>) = "$key$args"
        override fun getString(key: String) = key
    }

    /**
     * A getter, so each use builds a new PolicyAction over uiContext with an empty list.
     */
    protected val action get() = PolicyAction(uiContext, emptyList())

    @Before
    fun startHost() {
        // setup drives the activity through create, start and resume before any screen is shown in
        // it.
        activity = Robolectric.buildActivity(DefaultUIHandlerActivity::class.java).setup().get()
        handler = DefaultUIHandler(activity.application)
        // The activity is passed as both arguments, and subclasses hand this map to every session
        // they start.
        clientContext = DefaultUIHandlerHostingContext.createClientContextForPresentingFragments(activity, activity)
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The id is the type name in lowercase, so Password gives "password". An unregistered
     * description gets a null registration status.
     */
    protected fun description(type: AuthenticatorType, registered: Boolean = true) = AuthenticatorDescription(
        type.name.lowercase(), type, true, registered,
        if (registered) AuthenticatorRegistrationStatus.Registered else null,
        false, false, null
    )

    /** The visible fragment of type [F], searched through the host and its child fragments. */
    protected inline fun <reified F : Fragment> shown(): F {
        // Fragment transactions are committed asynchronously, so the looper is run before the
        // search.
        idle()
        return find(activity.supportFragmentManager) { it is F } as F? ?: throw AssertionError("${F::class.simpleName} is not shown")
    }

    /**
     * Depth-first: a fragment that matches wins over its children, and its child fragments are
     * searched only when it does not match. A DialogFragment counts once it is added, whatever
     * isVisible says, while other fragments must be visible.
     */
    protected fun find(manager: FragmentManager, wanted: (Fragment) -> Boolean): Fragment? = manager.fragments.firstNotNullOfOrNull { f ->
        f.takeIf { wanted(it) && (it.isVisible || (it is DialogFragment && it.isAdded)) } ?: find(f.childFragmentManager, wanted)
    }

    protected fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)

    protected val BaseSupportFragment.intro: String
        get() = toolbarIntro.text.toString()

    /**
     * Listens to [this] as the SDK does (a promise shows its screen on its first listener); the
     * list holds what it is completed with.
     */
    protected fun <V> ObservableFuture<V, *>.results(): List<V> {
        // Empty when returned. It fills later as the promise completes, so read it after acting on
        // the screen. A rejection adds nothing.
        val values = mutableListOf<V>()
        // The cast widens the error type so that one listener object fits a future of any error
        // type.
        @Suppress("UNCHECKED_CAST")
        (this as ObservableFuture<V, Any?>).addListener(object : ObservableFuture.Listener<V, Any?> {
            override fun onComplete(result: V) {
                values += result
            }

            override fun onReject(error: Any?) {}
        })
        return values
    }
}
