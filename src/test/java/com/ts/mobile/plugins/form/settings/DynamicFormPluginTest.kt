/*
 * Runs the dynamic-forms plugin end to end on a Robolectric activity. Setup finds the plugin
 * through ServiceLoader, starts a form session for the JSON payload and keeps the FormInput that
 * its promise completes with in input. Each test then drives the rendered form through its views,
 * which field and find locate by their visible labels. It presses continue and checks either the
 * submitted values or the error shown for an empty mandatory field. idle must run after each step
 * that posts work, such as opening a dialog, before the next step reads the result.
 */
package com.ts.mobile.plugins.form.settings

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ts.mobile.sdk.FormInput
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.mobile.tarsusplugin.TarsusPlugin
import com.ts.sdk.ui.base.UIContextSerializable
import com.ts.sdk.ui.uihandler.DefaultUIHandler
import com.ts.sdk.ui.uihandler.DefaultUIHandlerActivity
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import java.util.ServiceLoader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicFormPluginTest {

    /**
     * One group holds three fields: a mandatory text field, a list with two options, and a phone
     * field whose value starts with country code "44" and an empty number. The tests read the
     * submitted values back by these ids.
     */
    private val payload = """{"type": "dynamic_form", "title": "Profile", "actions": [
        {"id": "details", "name": "Details", "type": "group", "actions": [
            {"id": "full_name", "name": "Full name", "type": "text", "mandatory": true},
            {"id": "lang", "name": "Language", "type": "list", "options": ["English", "French"]},
            {"id": "mobile", "name": "Mobile", "type": "phone", "value": {"country_code": "44", "number": ""}}
        ]}
    ]}"""

    private lateinit var activity: DefaultUIHandlerActivity
    /**
     * Stays null until the form promise completes, so null here means nothing was submitted.
     */
    private var input: FormInput? = null

    @Before
    fun showForm() {
        activity = Robolectric.buildActivity(DefaultUIHandlerActivity::class.java).setup().get()
        DefaultUIHandler(activity)
        // As the SDK finds the plugin that the app installs by name.
        val plugin = ServiceLoader.load(TarsusPlugin::class.java).first { it.name == "dynamic-forms" }
        // The !! fails the setup at once if the plugin gives no session for this payload.
        val session = plugin.createFormSession("profile", JSONObject(payload))!!
        session.startSession(
            DefaultUIHandlerHostingContext.createClientContextForPresentingFragments(activity, activity),
            PolicyAction(UIContextSerializable(), null)
        )
        // A rejection is ignored and leaves input null.
        session.promiseFormInput().addListener(object : ObservableFuture.Listener<FormInput, Void> {
            override fun onComplete(result: FormInput) { input = result }
            override fun onReject(error: Void?) {}
        })
        // Runs posted main-looper work so the form is on screen before a test looks up its fields.
        idle()
    }

    @Test
    fun submitsWhatTheUserEntered() {
        field("Full name").findViewById<EditText>(R.id.ts_plugin_dynamic_form_item_et).setText("Ada")
        // Clicking the list field opens a choice dialog. Item 1 of the options ["English",
        // "French"] is French, which the assertion below expects.
        field("Language").findViewById<View>(R.id.ts_plugin_dynamic_form_item_et).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // The prefix opens the country picker. After filtering by "France" the first row is taken,
        // and the test expects its code "33" to replace the payload's "44".
        field("Mobile").findViewById<View>(R.id.ts_plugin_dynamic_form_item_et_prefix).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<SearchView>(R.id.country_code_picker_search_view).setQuery("France", false)
        idle()
        picker.findViewById<RecyclerView>(R.id.country_code_picker_recycler).getChildAt(0).performClick()
        field("Mobile").findViewById<EditText>(R.id.ts_plugin_dynamic_form_item_et_number).setText("612345678")
        activity.findViewById<View>(R.id.ts_plugin_dynamic_form_btn_continue).performClick()
        idle()

        // input!! fails here if continue did not complete the promise.
        val values = input!!.formInput
        assertEquals("Ada", values.getString("full_name"))
        assertEquals("French", values.getString("lang"))
        assertEquals("33", values.getJSONObject("mobile").getString("country_code"))
        assertEquals("612345678", values.getJSONObject("mobile").getString("number"))
    }

    @Test
    fun refusesAnEmptyMandatoryField() {
        // Nothing was typed, so the mandatory full name is empty.
        activity.findViewById<View>(R.id.ts_plugin_dynamic_form_btn_continue).performClick()
        idle()

        assertNull(input)
        assertEquals("Full name is required.",
            field("Full name").findViewById<TextInputLayout>(R.id.ts_plugin_dynamic_form_item_til).error)
    }

    /**
     * Drains the tasks queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The item whose label reads [label]. */
    private fun field(label: String): View =
        find(activity.window.decorView) { it is TextView && it !is EditText && it.text.toString() == label }!!.parent as View

    /**
     * Depth-first and pre-order: a view is tested before its children, and the first match in that
     * order is returned. It returns null when the tree holds no match. field takes the match's
     * parent as the item, and its !! throws when no label matches.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
