package com.ts.sdk.ui.views.base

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
import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.UIContextSerializable
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.utils.closeKeyboard
import com.ts.sdk.ui.uihandler.AuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.DefaultUIFragment
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.getStyle
import timber.log.Timber

/**
 * An extension of [Fragment] to be used by the fragments of the UI handler.
 *
 * Initialize views by use of [styleBundle].
 */
abstract class BaseFragment : Fragment(), TSView {

    /**
     * Any value below SCREEN_ORIENTATION_UNSPECIFIED (-1) fails the check in resetWindowSettings,
     * so nothing is restored until an orientation is saved.
     */
    private var unmodifiedOrientation = -10

    /**
     * The StyleBundle built from the view model of this fragment when it is a [DefaultUIFragment],
     * otherwise a default bundle.
     *
     * The property is lazy so any access before the view is created should be delayed until
     * onCreateView is complete.
     */
    val styleBundle by lazy {
        try { // Never fail here; fall back to a default bundle.
            (this as? DefaultUIFragment<*>)?.viewModel?.let {
                // Fall back to authentication mode when the view model has no session mode.
                val mode = (it as? AuthenticatorBaseViewModel<*>)?.currentMode ?: AuthenticatorSessionMode.Authentication
                StyleBundle(it.uiContext, (this as DefaultUIFragment<*>).screenName, mode)
            } ?: run {
                // Reached when this is not a DefaultUIFragment or its view model is null.
                Timber.w("BaseSupportFragment#getUiContext: failed to find ViewModel. $this")
                StyleBundle(UIContextSerializable(), DefaultUIScreens.INFORMATION)
            }
        } catch (e: Exception) {
            // Any exception, for example one thrown while reading viewModel or screenName, gives
            // the same default bundle as the branch above.
            Timber.e(e, "BaseSupportFragment#getUiContext: crashed while trying to find ViewModel. $this")
            StyleBundle(UIContextSerializable(), DefaultUIScreens.INFORMATION)
        }
    }

    /**
     *  The DefaultUiScreen of this fragment.
     */
    open val screenName: DefaultUIScreen
        // The screen name of the parent is preferrable. If the parentFragment is not a DefaultUIFragment, we use
        // a placeholder screen, it is incorrect but makes it obvious where it is coming from.
        get() = (parentFragment as? DefaultUIFragment<*>)?.screenName ?: object : DefaultUIScreen {
            // A getter, so a new placeholder object is created on each read and the parent is
            // checked every time.
            override val name: String = "BaseFragmentScreenName"
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return provideLayoutView()?.let {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            val view = inflater.inflate(it, container, false)
            // Disable background click when we are not wanting to have views disappear when the view is tapped.
            view.apply {
                isClickable = true
                isFocusableInTouchMode = true
                isFocusable = true
                setOnClickListener { }
            }
            view
        } ?: run { super.onCreateView(inflater, container, savedInstanceState) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Apply the body background color and style the section separator.
        val style = UIStyleAttributes(styleBundle)
        if (this is DefaultUIFragment<*>) {
            view.setBackgroundColor(
                this.uiContext.getStyle(
                    UIStyleAttributes(styleBundle, "body"), arrayOf()
                ).backgroundColorHex
            )
            view.findViewById<View>(R.id.ts_section_separator)?.let {
                this.uiContext.applyStyleToSectionSeparator(style, it)
            }
        }
        // Only top-level fragments change the window settings.
        if (parentFragment == null) {
            modifyWindowSettings()
        }
    }

    override fun onPause() {
        super.onPause()
        closeKeyboard()
    }

    override fun onDestroyView() {
        // Mirrors onViewCreated so only the fragment that changed the window restores it, before
        // the view is torn down.
        if (parentFragment == null) {
            resetWindowSettings()
        }
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Do not support overflow menu options.
        menu?.clear()
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    /**
     *  The layout resource to inflate as this fragment's view, or null for none.
     */
    @LayoutRes
    abstract fun provideLayoutView(): Int?

    /**
     *  Use this method to apply custom Settings to the hosting Window of the top of the fragment
     */
    fun modifyWindowSettings() {
        // With no activity nothing changes and unmodifiedOrientation keeps its previous value.
        activity?.run {
            // The orientation is only locked below Android O.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Saved only below O, so on O and later the value stays -10 and
                // resetWindowSettings leaves the orientation alone.
                unmodifiedOrientation = requestedOrientation
                requestedOrientation = if (DefaultUIHandlerHostingContext.ORIENTATION_SUPPORT) {
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }

            // FLAG_SECURE stops screenshots and display on non-secure outputs while this fragment
            // is shown.
            if (DefaultUIHandlerHostingContext.SECURED) {
                window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    /**
     *  Use this method to reset any changes applied in [modifyWindowSettings]
     */
    fun resetWindowSettings() {
        activity?.run {
            // -10 means no orientation was saved.
            if (unmodifiedOrientation >= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                // The saved value is not set back to -10, so another reset without a new modify
                // restores it again.
                requestedOrientation = unmodifiedOrientation
            }
            if (DefaultUIHandlerHostingContext.SECURED) {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }
}
