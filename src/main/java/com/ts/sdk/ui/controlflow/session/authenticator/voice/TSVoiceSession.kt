/*
 * Turns each voice input step into a styled TSDStep for the voice screen. setInputStep looks up
 * the highlighted body tint of the voice screen style and wraps the passphrase in bold HTML of
 * that color. It appends a subtitle, parses the result with HtmlCompat, and hands the step to the
 * view model through setNextStep. By default the session uses the voice screen's fragment class
 * and TSVoiceViewModel.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.voice

import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.AudioAcquisitionStepDescription
import com.ts.mobile.sdk.AudioInputResponse
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSMultiAuthenticatorSession
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.MultiInputAuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.TSDStep
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.getStyle

class TSVoiceSession(
    fragmentClass: Class<out Fragment> = DefaultUIScreens.AUTHENTICATOR_VOICE.defaultClass,
    viewModelClass: Class<out MultiInputAuthenticatorBaseViewModel<AudioInputResponse, AudioAcquisitionStepDescription>> = TSVoiceViewModel::class.java
) : TSMultiAuthenticatorSession<AudioInputResponse, AudioAcquisitionStepDescription>(fragmentClass, viewModelClass) {

    /**
     * If uiContext or the style tint is null, the safe-call chain yields null and the !! throws,
     * so a step cannot be built without a UI context.
     */
    override fun setInputStep(stepNumber: Int, maxStepNumber: Int, stepDescription: AudioAcquisitionStepDescription) {
        // the passphrase is highlighted with the tint color of the voice screen style
        val hexValue = uiContext?.getStyle(
            UIStyleAttributes(StyleBundle(uiContext!!, DefaultUIScreens.AUTHENTICATOR_VOICE, mode)), arrayOf("body", "highlighted"))?.tintColor!!.hexValue
        // The parsed text becomes the step name, which TSVoiceFragment compares with its shown
        // passphrase to tell a new passphrase from a repeated step.
        val step = TSDStep(HtmlCompat.fromHtml(formatString(R.string.ts_authenticator_voice_passphrase,
                "<strong><font color=\"$hexValue\" description=\"\">${stepDescription.passphraseText}</font></strong>."
        ) +
                "<br /><br />" +
                formatString(R.string.ts_authenticator_voice_passphrase_subtitle),
            HtmlCompat.FROM_HTML_MODE_COMPACT),
            stepNumber,
            maxStepNumber,
            stepDescription
        )
        viewModelListener.runInViewModel { it.setNextStep(step) }
    }
}
