package com.ts.sdk.ui.uihandler

import androidx.annotation.StringRes
import com.ts.sdk.ui.R

/**
 * An enumeration of different responses to voice tests that we might get.
 * Unknown codes are mapped to [NONE].
 *
 * @property code specifies the actual code that the service might return
 * @property message specifies a String to be shown to the user, mapped to the code
 */
enum class TSDVoiceResponse(protected var code: String, @StringRes var message: Int) {
    /**
     * NONE is both the fallback for unknown codes and the entry for "voice_000". Its message is
     * the plain instructions, not an error.
     */
    NONE("voice_000", R.string.ts_authenticator_voice_instructions),
    LONG("voice_tooLong", R.string.ts_authenticator_voice_error_too_long),
    SHORT("voice_tooShort", R.string.ts_authenticator_voice_error_too_short),
    LOUD("voice_tooLoud", R.string.ts_authenticator_voice_error_too_loud),
    SOFT("voice_tooSoft", R.string.ts_authenticator_voice_error_too_weak),
    NOISY("voice_tooNoisy", R.string.ts_authenticator_voice_error_too_noisy),
    WRONG_PASSPHRASE("voice_wrongPassphrase", R.string.ts_authenticator_voice_error_invalid);

    companion object {
        /**
         * Finds the [TSDVoiceResponse] that is associated with a certain [code]
         *
         * @param code the code to find the [TSDVoiceResponse] of
         *
         * @return the [TSDVoiceResponse] associated with [code], or [NONE] if there is none
         */
        fun valueOfCode(code: String): TSDVoiceResponse {
            // Exact, case-sensitive match over all entries. Any unmatched code falls back to NONE,
            // so callers never receive null.
            return TSDVoiceResponse.values().find { code == it.code } ?: NONE
        }
    }
}
