/*
 * Checks the security-question screen with a single question. After the session starts and
 * promises input, setInputStep hands it a step holding that question, which puts the answer screen
 * up. Emptying the answer field again must leave submit disabled. A typed answer is sent paired
 * with the question object it answers.
 */
package com.ts.sdk.ui.controlflow

import android.widget.Button
import android.widget.EditText
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.SecurityQuestion
import com.ts.mobile.sdk.SecurityQuestionInputResponse
import com.ts.mobile.sdk.SecurityQuestionStepDescription
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.authenticator.questions.TSQuestionsAuthenticateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class QuestionsScreenTest : UIHandlerScreenTest() {

    @Test
    fun answersTheAskedQuestionAndWontSendAnEmptyAnswer() {
        val pet = SecurityQuestion("q1", "Your first pet?", true)
        val session = handler.createSecurityQuestionAuthSession("Questions", "alice")
        session.startSession(description(AuthenticatorType.Questions), AuthenticatorSessionMode.Authentication, action, clientContext)
        val input = session.promiseInput().results()
        // The step carries only the pet question, so the response must hold exactly one answer.
        session.setInputStep(1, 1, SecurityQuestionStepDescription(listOf(pet), 1, 1, 20))
        val screen = shown<TSQuestionsAuthenticateFragment<*>>()
        val answer = screen.view<EditText>(R.id.ts_question_register_input)
        val send = screen.view<Button>(R.id.ts_question_btn_submit)

        // Typing and then clearing checks that the button follows a field emptied by edits, not
        // only its first state.
        answer.setText("x")
        answer.setText("")
        assertFalse(send.isEnabled)

        answer.setText("Rex")
        send.performClick()
        val sent = (input.single().response as SecurityQuestionInputResponse).answers.single()
        // Compared by equality, so the answer is matched to its question by value.
        assertEquals(pet, sent.question)
        assertEquals("Rex", sent.answer.answerText)
    }
}
