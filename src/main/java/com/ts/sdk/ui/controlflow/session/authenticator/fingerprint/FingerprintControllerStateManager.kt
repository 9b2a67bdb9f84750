package com.ts.sdk.ui.controlflow.session.authenticator.fingerprint

import com.ts.mobile.sdk.FingerprintPromptController
import com.ts.mobile.sdk.FingerprintPromptControllerListener

/**
 * An extension of the FingerprintPromptController which allows keeping external UI state values
 * for any subsequent changes made to the picker. The [changedListener] function will be invoked
 * when values are set, allowing the receipient to update their UI controls.
 */
open class  FingerprintControllerStateManager : FingerprintPromptController {
    override fun setPrompt(prompt: String, isError: Boolean) {
        // Error prompts skip the cache check and always replace the current message and set the
        // error flag.
        if (isError == false) {
            cachedPositiveMessage = prompt
            if (isErrorMessage && cachedPositiveMessage == prompt) {
                // While an error is shown, a following non-error prompt does not replace it
                cachedPositiveMessage = ""
                return
            }
        }

        this.message = prompt
        this.isErrorMessage = isError
        // Listeners are notified only after the fields are updated, so the callback always reads
        // the new values.
        updateBlock()
    }

    override fun show() {
        // shouldShow is a one-shot request. The consumer must call resetShouldShow after acting on
        // it, or a repeat notification would show or hide again.
        shouldShow = true
        updateBlock()
    }

    override fun hide() {
        shouldShow = false
        updateBlock()
    }

    override fun setTitle(title: String) {
        titleText = title
        updateBlock()
    }

    private var listener: FingerprintPromptControllerListener? = null
    /**
     * A later call replaces the earlier listener. Until one is set, onCancel does nothing.
     */
    override fun setListener(listener: FingerprintPromptControllerListener) {
        this.listener = listener
    }

    /**
     * Override this method if you want to translate lock errors reported by the OS into
     * errors/errorRecoveries yourself. Returns true unless overridden.
     */
    override fun shouldReportOsLockAsSpecificError(): Boolean {
        return true
    }

    /**
     * Call this method to trigger a cancel.
     */
    fun onCancel() {
        listener?.onCancel()
    }

    /**
     * 'Reset' the [shouldShow] property to null once a [show] or [hide] request has been handled.
     */
    fun resetShouldShow() {
        shouldShow = null
    }

    var message: String? = null
        private set
    var isErrorMessage: Boolean = false
        private set
    var titleText: String? = null
        private set

    /**
     * The last non-error prompt passed to [setPrompt].
     */
    private var cachedPositiveMessage: String = ""

    /**
     * This value is initialized with null, which has a special meaning: It indicates that no
     * value has been set yet, or that the last value has been reset.
     */
    var shouldShow: Boolean? = null
        private set

    private var block: ((FingerprintControllerStateManager) -> Unit)? = null

    /**
     * Sets a listener to be invoked when any of the public properties of this class change.
     */
    fun setChangedListener(changedListener: (FingerprintControllerStateManager) -> Unit) {
        // Only one change listener is kept, so setting another replaces the previous one.
        block = changedListener
    }

    private fun updateBlock() {
        block?.invoke(this)
    }
}
