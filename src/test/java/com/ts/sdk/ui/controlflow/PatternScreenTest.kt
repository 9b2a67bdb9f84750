/*
 * Checks registration on the pattern screen, where a pattern must be drawn twice the same way. The
 * draw extension turns dot indices of a 3x3 grid into touch events at each cell's centre. A first
 * draw moves the intro to the repeat prompt, and a differing second draw shows a mismatch and
 * sends nothing. Two equal draws then send the pattern as comma-joined indices.
 */
package com.ts.sdk.ui.controlflow

import android.os.SystemClock
import android.view.MotionEvent
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.AuthenticatorType
import com.ts.mobile.sdk.PatternInput
import com.ts.mobile.sdk.control.PatternInputView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.authenticator.pattern.TSPatternFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PatternScreenTest : UIHandlerScreenTest() {

    /** Draws through the dots of a 3x3 grid in order, as a finger would. */
    private fun PatternInputView.draw(vararg dots: Int) {
        // All events share one timestamp, so the gesture has no duration.
        val time = SystemClock.uptimeMillis()
        dots.forEachIndexed { i, dot ->
            val x = (dot % 3 + 0.5f) * width / 3
            // Column is dot % 3 and row is dot / 3; adding 0.5 aims at the cell's centre. For dot
            // 5 on a 300 by 300 view: column 2, row 1, so x is 250 and y is 150.
            val y = (dot / 3 + 0.5f) * height / 3
            // The first dot presses down and later dots drag, so all dots join one stroke.
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
            // The up event ends the stroke at the last dot.
            if (i == dots.lastIndex) onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
        }
        // Lets work posted by the view run before the caller checks the screen.
        idle()
    }

    @Test
    fun registrationTakesThePatternDrawnTwiceAndRefusesAnother() {
        val session = handler.createPatternAuthSession("Pattern", "alice", 3, 3)
        session.startSession(description(AuthenticatorType.Pattern), AuthenticatorSessionMode.Registration, action, clientContext)
        val input = session.promiseInput().results()
        val screen = shown<TSPatternFragment<*>>()
        val grid = screen.view<PatternInputView>(R.id.ts_pattern_input)

        grid.draw(0, 1, 2, 5)
        assertEquals(activity.getString(R.string.ts_authenticator_pattern_intro_repeat), screen.intro)
        // Differs from the first draw, so registration must not finish.
        grid.draw(0, 3, 6)
        assertEquals("ts_authenticator_pattern_mismatch", screen.intro)
        assertTrue(input.isEmpty())

        // After the mismatch the entry starts over: these two equal draws form a new pair.
        grid.draw(0, 4, 8)
        grid.draw(0, 4, 8)
        // Dot indices joined by commas with no spaces.
        assertEquals("0,4,8", (input.single().response as PatternInput).pattern)
    }
}
