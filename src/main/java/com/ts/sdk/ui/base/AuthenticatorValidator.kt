/*
 * Checks text typed into an authenticator screen and reports each outcome through a
 * ResponseListener instead of returning a value. In registration mode the instance keeps the first
 * entry in input and expects the next call to repeat it, so calls come in pairs. In other modes
 * one non-empty entry passes at once. The companion variant compares two values in a single call
 * and keeps no state.
 */
package com.ts.sdk.ui.base

import com.ts.mobile.sdk.AuthenticatorSessionMode

open class AuthenticatorValidator(private val listener: ResponseListener, private val isRegister: Boolean) {

    constructor(listener: ResponseListener, mode: AuthenticatorSessionMode) : this(listener, mode == AuthenticatorSessionMode.Registration)

    companion object {
        const val PASSWORD_MIN_LENGTH = 6
        const val TEXT_MIN_LENGTH = 1
        // Checks emptiness of either value before equality, so an empty value gives EMPTY even
        // when both are empty; ("ab", "ab") succeeds with "ab".
        fun validate(input: String, secondInput: String, listener: ResponseListener) {
            if (input.length < TEXT_MIN_LENGTH) {
                listener.onValidationFailed(FailReason.EMPTY)
            } else if (secondInput.length < TEXT_MIN_LENGTH) {
                listener.onValidationFailed(FailReason.EMPTY)
            } else if (secondInput != input) {
                listener.onValidationFailed(FailReason.NO_MATCH)
            } else {
                listener.onValidationSuccess(input)
            }
        }

    }

    var input: String? = null

    var regex: String? = null

    /**
     * Stores the first value so that, in registration mode, the single-argument check compares
     * secondInput with it; a first value under six characters fails as REGEX before that.
     */
    fun validate(input: String, secondInput: String) {
        this.input = input
        when {
            input.length < PASSWORD_MIN_LENGTH -> {
                listener.onValidationFailed(FailReason.REGEX)
            }
            else -> {
                validate(secondInput)
            }
        }
    }

    fun validate(input: String) {
        when {
            input.length < TEXT_MIN_LENGTH -> {
                listener.onValidationFailed(FailReason.EMPTY)
            }
            !isRegister -> {
                this.input = input
                listener.onValidationSuccess(input)
            }
            // Example: validate("abc") stores it and signals the first step; validate("abd") then
            // clears it and fails with NO_MATCH, so the next call starts over.
            this.input == null -> {
                this.input = input
                listener.onRegistrationFirstValidationSuccess()
            }
            this.input != input -> {
                resetInput()
                listener.onValidationFailed(FailReason.NO_MATCH)
            }
            // The pattern must match the whole confirmed value, not just part of it.
            regex != null -> {
                val regEx = Regex(regex!!)
                if (regEx.matches(input)) {
                    listener.onValidationSuccess(input)
                } else {
                    listener.onValidationFailed(FailReason.REGEX)
                }
            }
            else -> listener.onValidationSuccess(input)
        }
    }

    fun resetInput() {
        input = null
    }

    enum class FailReason {
        NO_MATCH, REGEX, EMPTY
    }

    interface ResponseListener {
        fun onValidationSuccess(input: String)
        fun onRegistrationFirstValidationSuccess()
        fun onValidationFailed(reason: FailReason)
    }
}
