/*
 * Robolectric tests of the enrolled home screen: the drawer, Settings, logout, web login by QR,
 * and promoting a PIN and security questions. The top-level helpers are public in the package and
 * are also used by the other test files: menu opens the drawer and taps rows by text, signIn, pin
 * and answer fill one authentication screen and return its toolbar intro so retry counts can be
 * asserted, and promote chains the steps of the "Add a sign-in method" entry. Row lookups scroll a
 * RecyclerView to its top and then downward until the wanted row is attached, because only
 * attached children can be searched or clicked. Each test starts from enrolByQr after isAlive is
 * reset.
 */
package com.zalrivia.eac

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.TransmitSDK
import com.ts.sdk.ui.R as SdkR
import com.ts.sdk.ui.controlflow.promise.sa.TSSelectAuthenticatorFragment
import com.ts.sdk.ui.controlflow.session.config.TSConfigurationFragment
import com.ts.sdk.ui.controlflow.session.authenticator.password.TSPasswordFragment
import com.ts.sdk.ui.controlflow.session.authenticator.pincode.TSPincodeFragment
import com.ts.sdk.ui.controlflow.session.authenticator.questions.TSQuestionsAuthenticateFragment
import com.ts.sdk.ui.controlflow.session.promotion.TSPromotionFragment
import com.ts.sdk.ui.controlflow.session.promotion.introduction.TSPromotionIntroductionFragment
import com.ts.sdk.ui.views.PinInputView
import com.zalrivia.eac.act.ContainerActivity
import com.zalrivia.eac.bound.BoundUserFragment
import com.zalrivia.eac.bound.BoundUserIntroFragment
import com.zalrivia.eac.enroll.EnrollFragment
import com.zalrivia.eac.enroll.EnrollIntroFragment
import com.zalrivia.eac.login.LoginSuccessFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The texts of the view and of the views in it, shown or not. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> children.flatMap { it.texts() }.toList()
    else -> emptyList()
}

/** Taps the row that shows [text]. */
fun RecyclerView.tapRow(text: String) {
    // Pending main-looper work runs before the rows are searched.
    idle()
    // Scrolls up a full height at a time until the top, so the search always starts at the first
    // row wherever the list was left.
    while (canScrollVertically(-1)) scrollBy(0, -height)
    // Steps down half a height at a time, so with a height of 800 each step moves 400 pixels and
    // rows overlap between steps; it stops at the bottom of the list.
    while (children.none { text in it.texts() } && canScrollVertically(1)) scrollBy(0, height / 2)
    // Texts of hidden views count too, since texts() ignores visibility; first throws
    // NoSuchElementException when no attached row holds the text even at the bottom.
    children.first { text in it.texts() }.performClick()
    idle()
}

/** The row at [position], scrolled to. */
fun RecyclerView.row(position: Int): View {
    // Same scrolling as tapRow, but it stops once the adapter position has a bound view holder.
    while (canScrollVertically(-1)) scrollBy(0, -height)
    while (findViewHolderForAdapterPosition(position) == null && canScrollVertically(1)) scrollBy(0, height / 2)
    // The !! throws when the position is never bound, for example a position past the adapter's
    // end.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun Fragment.list(id: Int): RecyclerView = requireView().findViewById(id)

/** Opens the drawer and taps its rows: a group (which opens or closes), then an entry of an open group. */
fun ContainerActivity.menu(vararg labels: String) {
    // Passing false opens the drawer without animation, so its rows can be tapped at once.
    findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
    // The list is looked up again for each label, since a group tap changes which rows are
    // present.
    labels.forEach { findViewById<RecyclerView>(R.id.menu_recycler_view).tapRow(it) }
}

/** Types [password] on the password screen; its intro after the answer. */
fun ContainerActivity.signIn(password: String): String {
    // The password screen must be the one shown; !! fails the test otherwise.
    val screen = shown<TSPasswordFragment<*>>()!!
    screen.type(SdkR.id.ts_input_et, password)
    screen.tap(SdkR.id.ts_input_btn_send)
    // The intro is read after sending, so a caller can check the answer's message, such as the
    // retries left after a wrong password.
    return screen.toolbarIntro.text.toString()
}

/** Types [pin] on the PIN screen; its intro after the answer. */
fun ContainerActivity.pin(pin: String): String {
    val screen = shown<TSPincodeFragment<*>>()!!
    // setInput enters every digit at once.
    screen.requireView().findViewById<PinInputView>(SdkR.id.ts_pin_input).setInput(pin)
    // The main looper's clock is advanced by 300 ms, so tasks delayed by up to that time run
    // before the intro is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    return screen.toolbarIntro.text.toString()
}

/** Answers the security question shown from [answers]; the screen's intro after the answer. */
fun ContainerActivity.answer(answers: Map<String, String>): String {
    val screen = shown<TSQuestionsAuthenticateFragment<*>>()!!
    // The question shown is read from the screen and used as the key; getValue throws if answers
    // lacks it, so each call proves which question was asked.
    val question = screen.requireView().findViewById<TextView>(SdkR.id.ts_question_authenticate_hint).text.toString()
    screen.type(SdkR.id.ts_question_register_input, answers.getValue(question))
    screen.tap(SdkR.id.ts_question_btn_submit)
    return screen.toolbarIntro.text.toString()
}

/** The drawer's Settings button. */
fun ContainerActivity.settings() = findViewById<View>(R.id.nav_view_settings).performClick().also { idle() }

/** The promotion of the "Add a sign-in method" entry: [authenticator] is picked to register. */
fun ContainerActivity.promote(authenticator: String) {
    // The entry first asks for the password, then shows the promotion intro, whose continue button
    // leads to the list the authenticator is picked from.
    menu("Security", "Add a sign-in method")
    signIn("Secret123")
    shown<TSPromotionIntroductionFragment<*>>()!!.tap(SdkR.id.ts_session_promotion_btn_continue)
    shown<TSPromotionFragment<*>>()!!.list(SdkR.id.ts_session_promotion_rv).tapRow(authenticator)
}

/**
 * The question texts must equal the dialog entries and the screen's hint exactly, as both are
 * compared with ==.
 */
const val PET = "What was the name of your first pet?"
const val CITY = "In which city were you born?"

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun noContainerYet() {
        ContainerActivity.isAlive = false
    }

    @Test
    fun theDrawerShowsTheUserAndTheProvisionedGroupsWhoseEntriesRun() {
        val home = enrolByQr()
        home.menu("Services")
        // Texts of the attached drawer rows, read after the Services group was tapped.
        val rows = home.findViewById<RecyclerView>(R.id.menu_recycler_view).children.map { it.texts() }.toList()

        assertEquals("Mario Rossi", home.findViewById<TextView>(R.id.tv_drawer_user_name).text.toString())
        // single() also requires each of the first three rows to show exactly one text.
        assertEquals(listOf("Security", "Services", "Terms of use"), rows.take(3).map { it.single() })
        // Services is still open from the call above, so News is tapped as one of its entries.
        home.menu("News")
        assertEquals("The service is available around the clock.", home.acknowledge())
        assertTrue(home.shown<BoundUserIntroFragment>() != null)
    }

    @Test
    fun settingsRefusesAWrongPasswordWithTheRetriesLeftAndTakesTheRightOne() {
        val home = enrolByQr()
        home.settings()

        // After one wrong password the intro reports two retries left.
        assertTrue(home.signIn("Wrong123").contains("2 retries left"))
        home.signIn("Secret123")
        assertTrue(home.shown<TSConfigurationFragment<*>>() != null)
    }

    @Test
    fun logoutReturnsToTheEnrolIntro() {
        val home = enrolByQr()
        home.menu("Account", "Logout")

        assertTrue(home.shown<EnrollIntroFragment>() != null)
        // Logout keeps the device bound: the user's id is still listed.
        assertEquals(listOf("mario.rossi"), TransmitSDK.getInstance().boundUserIds)
    }

    @Test
    fun logoutAndForgetLeavesNoUserAndTheUsedTicketIsRefused() {
        // Forgetting the device removes every bound user.
        enrolByQr().menu("Account", "Logout and forget this device")
        assertTrue(TransmitSDK.getInstance().boundUserIds.isEmpty())

        val start = restart()
        start.scan(ENROL_QR)
        // The enrolment code already used by enrolByQr is refused on the restarted app.
        assertEquals("This enrolment code is unknown or was already used.", start.acknowledge())
        assertTrue(start.shown<EnrollFragment>() != null)
    }

    @Test
    fun theOtherMenuPoliciesRunTheirSteps() {
        val home = enrolByQr()
        home.menu("Services", "Terms of use")
        // The policy's two messages come in this order, each needing its own acknowledgement.
        assertEquals("The terms of use were updated on 1 December.", home.acknowledge())
        assertEquals("Do you accept the new terms of use?", home.acknowledge())
        home.menu("Wire transfer")
        assertEquals("Wire transfers are not enabled for this account.", home.acknowledge())
        // a redirect to the Settings login, then the reserved bind
        home.menu("Sign in again")
        // The password is asked for by the redirected login, then again by the bind.
        home.signIn("Secret123")
        home.menu("Bind again")
        home.signIn("Secret123")

        assertTrue(home.shown<BoundUserIntroFragment>() != null)
        // Binding again leaves exactly one bound user id, not a duplicate.
        assertEquals(listOf("mario.rossi"), TransmitSDK.getInstance().boundUserIds)
    }

    @Test
    fun aBoundUserLogsInOnTheWebByQrOnce() {
        enrolByQr()
        val start = restart()
        start.shown<BoundUserFragment>()!!.scanned("tseac://v1:qrticket:W-5001")
        start.signIn("Secret123")
        // Continue returns to BoundUserFragment, where the same code is scanned a second time.
        start.shown<LoginSuccessFragment>()!!.tap(R.id.btn_success_continue)

        start.shown<BoundUserFragment>()!!.scanned("tseac://v1:qrticket:W-5001")
        start.signIn("Secret123")
        // The password is asked for before the reused code is refused.
        assertEquals("This login code is unknown or was already used.", start.acknowledge())
        assertTrue(start.shown<BoundUserFragment>() != null)
    }

    @Test
    fun aPromotedPinCountsDownLocksAndACancelGoesBackToTheMenu() {
        val home = enrolByQr()
        home.promote("PIN")
        // The PIN is entered twice, to register and to confirm it.
        home.pin("1357")
        home.pin("1357")

        home.settings()
        home.shown<TSSelectAuthenticatorFragment<*>>()!!.list(SdkR.id.ts_gen_rv).tapRow("PIN")
        // Each wrong PIN lowers the count by one, 2 then 1; the third wrong entry leads to the
        // dialog below.
        assertTrue(home.pin("0000").contains("2 retries left"))
        assertTrue(home.pin("0000").contains("1 retries left"))
        home.pin("0000")
        // single() requires that exactly one dialog fragment is present.
        home.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireDialog()
            .findViewById<RecyclerView>(SdkR.id.ts_view_rv_options).tapRow("Select another authenticator")
        val menu = home.shown<TSSelectAuthenticatorFragment<*>>()!!.list(SdkR.id.ts_gen_rv)
        // A locked PIN is shown through the row's content description, not its text.
        assertTrue(menu.children.any { it.contentDescription == "PIN, locked" })

        menu.tapRow("Password")
        // the toolbar's back arrow: a cancel, which in an authentication goes back to the menu
        home.shown<TSPasswordFragment<*>>()!!.toolbarView.children.filterIsInstance<ImageButton>().single().performClick()
        idle()
        // Picking Password again after the cancel shows the password screen anew.
        home.shown<TSSelectAuthenticatorFragment<*>>()!!.list(SdkR.id.ts_gen_rv).tapRow("Password")
        home.signIn("Secret123")
        assertTrue(home.shown<TSConfigurationFragment<*>>() != null)
    }

    @Test
    fun promotedSecurityQuestionsAreAskedOneByOneUntilForgotten() {
        val home = enrolByQr()
        home.promote("Security questions")
        val rows = home.findViewById<RecyclerView>(SdkR.id.ts_authenticator_questions_register_questions_rv)
        listOf(PET to "Rex", CITY to "Lyon").forEachIndexed { row, (question, answer) ->
            rows.row(row).findViewById<View>(SdkR.id.ts_question_register_select_question).performClick()
            val choice = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // The position is the index of the adapter item equal to the question; first throws if
            // no item matches.
            choice.performItemClick(null, (0 until choice.count).first { choice.adapter.getItem(it) == question }, 0)
            idle()
            // The row is fetched again after the dialog, as it may have scrolled out and been
            // rebound meanwhile.
            rows.row(row).findViewById<EditText>(SdkR.id.ts_question_register_input).setText(answer)
        }
        home.findViewById<View>(SdkR.id.ts_question_btn_submit).performClick()
        idle()

        home.settings()
        home.shown<TSSelectAuthenticatorFragment<*>>()!!.list(SdkR.id.ts_gen_rv).tapRow("Security questions")
        // Lowercase "rex" is accepted, moving on to the city question; an answer of only the pet
        // question would make getValue throw otherwise.
        home.answer(mapOf(PET to "rex"))
        // The wrong city costs one attempt, and the next call proves the pet question is asked
        // again from the start.
        assertTrue(home.answer(mapOf(CITY to "Paris")).contains("2 retries left"))
        home.answer(mapOf(PET to "Rex"))
        // The stored "Lyon" accepts "lyon " with another case and a trailing space.
        home.answer(mapOf(CITY to "lyon "))
        assertTrue(home.shown<TSConfigurationFragment<*>>() != null)
        // Leaves the configuration screen before the drawer is used again.
        home.onBackPressed()

        // forgotten, the questions are no longer offered: Settings asks for the password alone
        home.menu("Forget my questions")
        home.settings()
        home.signIn("Secret123")
        assertTrue(home.shown<TSConfigurationFragment<*>>() != null)
    }
}
