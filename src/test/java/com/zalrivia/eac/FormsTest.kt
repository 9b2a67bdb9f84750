/*
 * Robolectric tests that drive the dynamic profile form and the SDK's quickstart account screen
 * after a QR enrolment, finding views by the text they show and tapping them. The two top-level
 * helpers search the view tree depth-first, and the private field helper climbs from a label to
 * the item that holds it, so each test reads and writes a form item by its label. Every test
 * resets ContainerActivity.isAlive in @Before, then works on the container that enrolByQr returns.
 * Assertions check what a screen shows after a tap and, on a second opening of the form, what the
 * server kept.
 */
package com.zalrivia.eac

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ts.mobile.plugins.form.settings.R as FormR
import com.ts.mobile.plugins.form.settings.views.BaseDynamicFragment
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.AuthenticationResult
import com.ts.mobile.sdk.TransmitSDK
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.sdk.ui.quickstart.QuickstartDefaultUIHandler
import com.ts.sdk.ui.quickstart.form.account.AccountFormFragment
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.zalrivia.eac.act.ContainerActivity
import com.zalrivia.eac.bound.BoundUserIntroFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Taps the row or button that shows [label]. */
fun View.tapText(label: String) {
    // Matches only shown TextViews whose text equals label exactly; the search is depth-first
    // pre-order, so when two views show the same label the one earlier in the tree wins.
    var view = findView { it is TextView && it.isShown && it.text.toString() == label }
    // The label is often a child of the clickable row, so parents are climbed until one has a
    // click listener; if no ancestor up to the root has one, view ends as null.
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    // The !! throws when no shown text matched or no ancestor was clickable, so the test fails at
    // the tap instead of going on without it.
    view!!.performClick()
    idle()
}

/**
 * The view itself is tested before its children, and children in index order, so the first match
 * is the outermost and earliest one; null is returned when nothing in the subtree matches.
 */
fun View.findView(match: (View) -> Boolean): View? {
    if (match(this)) return this
    // The return inside let leaves findView as soon as a child's subtree yields a match, ending
    // the loop early.
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findView(match)?.let { return it }
    return null
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // the whole profile form on one screen
class FormsTest {

    @Before
    fun noContainerYet() {
        // Each test starts with this flag false, whatever an earlier test in the same process left
        // in it.
        ContainerActivity.isAlive = false
    }

    @Test
    fun aProfileFilledFromTheMenuIsCheckedAndKeptByTheServer() {
        // The flow fills three fields, gets a server refusal on the phone number, corrects it,
        // then reopens the form to check the stored values.
        val container = enrolByQr()
        container.menu("Profile", "My profile")
        val form = container.shown<BaseDynamicFragment>()!!
        form.field("Full name").findViewById<EditText>(FormR.id.ts_plugin_dynamic_form_item_et).setText("Mario Rossi")
        form.field("Language").findViewById<View>(FormR.id.ts_plugin_dynamic_form_item_et).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        form.field("Mobile phone").findViewById<View>(FormR.id.ts_plugin_dynamic_form_item_et_prefix).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog()
        // The search filters the country list, and tapping child 0 of the recycler picks the first
        // row that is left.
        picker.findViewById<SearchView>(FormR.id.country_code_picker_search_view).setQuery("Switzerland", false)
        idle()
        picker.findViewById<RecyclerView>(FormR.id.country_code_picker_recycler).getChildAt(0).performClick()
        val number = form.field("Mobile phone").findViewById<EditText>(FormR.id.ts_plugin_dynamic_form_item_et_number)
        number.setText("7912")
        form.tap(FormR.id.ts_plugin_dynamic_form_btn_continue)

        // the server refuses the number, on its field
        assertEquals("7912 is not a phone number.",
            form.field("Mobile phone").findViewById<TextView>(FormR.id.ts_plugin_dynamic_form_item_et_hint).text.toString())
        number.setText("791234567")
        form.tap(FormR.id.ts_plugin_dynamic_form_btn_continue)

        // A saved form leaves the user on BoundUserIntroFragment.
        assertNotNull(container.shown<BoundUserIntroFragment>())
        container.menu("Profile", "My profile")
        // The form is opened anew from the menu, so the values below come from what was stored
        // rather than from the same fragment.
        val kept = container.shown<BaseDynamicFragment>()!!
        assertEquals("Mario Rossi", kept.field("Full name").findViewById<EditText>(FormR.id.ts_plugin_dynamic_form_item_et).text.toString())
        assertEquals("Italiano", kept.field("Language").findViewById<EditText>(FormR.id.ts_plugin_dynamic_form_item_et).text.toString())
        assertEquals("791234567", kept.field("Mobile phone").findViewById<EditText>(FormR.id.ts_plugin_dynamic_form_item_et_number).text.toString())
    }

    @Test
    fun anEmptyMandatoryFieldIsShownOnItAndCancelLeavesTheForm() {
        val container = enrolByQr()
        container.menu("Profile", "My profile")
        val form = container.shown<BaseDynamicFragment>()!!
        form.tap(FormR.id.ts_plugin_dynamic_form_btn_continue)

        // With nothing typed, the message sits on the item's TextInputLayout as its error.
        assertEquals("Full name is required.",
            form.field("Full name").findViewById<TextInputLayout>(FormR.id.ts_plugin_dynamic_form_item_til).error)
        form.tap(FormR.id.ts_plugin_dynamic_form_btn_cancel)
        // Cancel removes the form and returns to the bound user's intro, with no save.
        assertNull(container.shown<BaseDynamicFragment>())
        assertNotNull(container.shown<BoundUserIntroFragment>())
    }

    @Test
    fun theReadmeQuickstartExampleShowsTheAccountFormAndTheServersAnswers() {
        val container = enrolByQr()
        with(container) {
            // the README's example
            val sdk = TransmitSDK.getInstance()
            // The shared SDK instance is given the quickstart handler, so the "account" policy
            // below is shown by the quickstart's fragments.
            sdk.setUiHandler(QuickstartDefaultUIHandler(application))
            // Inside with(container), both arguments are the container activity.
            val clientContext = DefaultUIHandlerHostingContext.createClientContextForPresentingFragments(this, this)
            sdk.invokePolicy("account", null, clientContext)
                .addListener(DefaultUIHandlerHostingContext.removeViewsListener(clientContext))
        }
        val screen = container.shown<AccountFormFragment>()!!.requireView()
        // The order of the list is checked as well, not only the presence of each text.
        assertEquals(listOf("Account", "Profile", "Name, e-mail and phone", "Sign-in methods", "How you sign in", "Close"), visibleTexts(screen))

        screen.tapText("Profile")
        // After a section is tapped, its content becomes the first visible text.
        assertEquals("Profile: nothing is kept yet", visibleTexts(screen).first())
        screen.tapText("Sign-in methods")
        // take(5) checks the section title and the four sign-in methods in order, ignoring
        // anything below them.
        assertEquals(listOf("Sign-in methods", "otp", "totp", "mobile_approve", "password"), visibleTexts(screen).take(5))
        screen.tapText("Close")
        // Close removes the account fragment from the container.
        assertNull(container.shown<AccountFormFragment>())
    }

    @Test
    fun theAppsOwnHandlerCantShowAnAccountFormSoTheRunEndsWithThatError() {
        val container = enrolByQr()
        val errors = mutableListOf<AuthenticationError>()
        // Here the app's own clientContext is used with no quickstart handler, so the run's
        // outcome reaches only this listener.
        TransmitSDK.getInstance().invokePolicy("account", null, container.clientContext)
            .addListener(object : ObservableFuture.Listener<AuthenticationResult, AuthenticationError> {
                override fun onComplete(result: AuthenticationResult) {}
                override fun onReject(error: AuthenticationError) { errors += error }
            })
        // The run is idled to its end before the collected errors are read.
        idle()

        // single() also requires that the run was rejected exactly once.
        assertEquals(AuthenticationErrorCode.AppImplementation, errors.single().errorCode)
    }

    /** The item whose label reads [label]. */
    private fun BaseDynamicFragment.field(label: String): View =
        requireView().findView { it is TextView && it !is EditText && it.text.toString() == label }!!.parent as View
}
