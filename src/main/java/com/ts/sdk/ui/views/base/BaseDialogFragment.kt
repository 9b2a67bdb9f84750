package com.ts.sdk.ui.views.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.ts.sdk.ui.base.UIContextSerializable
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.uihandler.DefaultUIFragment
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.views.styles.StyleBundle
import timber.log.Timber

/**
 * An extension of [DialogFragment] to be used by the dialogs of the UI handler.
 *
 * To apply styles to member views, use [styleBundle].
 */
abstract class BaseDialogFragment : DialogFragment(), TSView {

    // The screen name of the parent is preferrable. If the parentFragment is not a DefaultUIFragment, we use
    // a placeholder screen, it is incorrect but makes it obvious that it is coming from Dialogs.
    // The setter supports overriding of screenName in the dialog.
    open var screenName: DefaultUIScreen =
        (parentFragment as? DefaultUIFragment<*>)?.screenName ?: object : DefaultUIScreen {
            // This initializer runs once at construction, not on each read, so a parent attached
            // later is never consulted unless a subclass overrides it.
            override val name: String = "BaseDialogFragmentScreenName"
        }

    private var wasShown = false

    /**
     *  The view inflated from [provideLayoutView], if one was provided.
     */
    protected lateinit var providedView: View

    /**
     *  type [BaseAlertDialog] for subclasses to be able to use
     */
    override fun getDialog(): BaseAlertDialog? {
        // Null both when there is no dialog yet and when the dialog is not a BaseAlertDialog.
        return super.getDialog() as? BaseAlertDialog
    }

    /**
     *  Override this layout resource for the layout that shall be inflated to the dialog view
     *  If null is returned, there is no layout view provided
     *  If the layoutId is specified in the subclass, use [findViewById] on [dialog],
     *  and [providedView].
     */
    @LayoutRes
    protected abstract fun provideLayoutView(): Int?

    /** StyleBundle retrieved by casting this fragment as a [DefaultUIFragment].
     * The property is lazy so any access before the view is created should be delayed until
     * OnCreate is complete.
     */
    val styleBundle by lazy<StyleBundle> {
        (this as? DefaultUIFragment<*>)?.viewModel?.let {
            StyleBundle(it.uiContext, (this as DefaultUIFragment<*>).screenName)
        } ?: run {
            // With no DefaultUIFragment or no view model, styles fall back to an empty UIContext
            // and the INFORMATION screen.
            Timber.w("BaseDialogFragment#getUiContext: failed to find ViewModel. $this")
            StyleBundle(UIContextSerializable(), DefaultUIScreens.INFORMATION)
        }
    }

    /**
     *  Whether the dialog may come back to the foreground in onStart after it was dismissed before onPause.
     */
    protected open fun shouldShowDuringOnStart(): Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): BaseAlertDialog {
        val dialog = BaseAlertDialog(with(TSFragment) { appActivity }, theme)
        provideLayoutView()?.let {
            // Inflated without a parent, so the layout root's own layout params are not applied.
            providedView = LayoutInflater.from(context).inflate(it, null, false)
            dialog.setView(providedView)
        }
        dialog.setCancelable(true)
        this.setCancelable(false)
        // Resolve the lazy bundle while the dialog is built, so later callbacks read an already
        // resolved value.
        styleBundle // Initialize the lazy style bundle.
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Keep the dialog hidden if it was dismissed before onPause and should not be shown again.
            if (wasDismissedOnPause && !shouldShowDuringOnStart()) {
                // hide() sets wasDismissed again, so the next onPause marks the dialog once more
                // and it stays hidden across further pause and start cycles.
                hide()
                wasDismissedOnPause = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        dialog?.apply {
            // Only raised here, never cleared; onStart clears it only when it hides the dialog.
            if (wasDismissed) wasDismissedOnPause = true
        }
    }
}
