package com.ts.sdk.ui.views.base

import android.widget.EditText

import com.ts.sdk.ui.views.styles.TSBrandingApplierWithStyle

/**
 * Contract shared by the concrete code input views and by InputCodeView, which forwards each call
 * to its current inner view.
 */
interface InputCodeViewApplier : TSBrandingApplierWithStyle {
    /**
     * Set a OnInputCompletedListener
     *
     * @param inputCompletedListener used to check the input
     */
    fun setOnInputCompletedListener(inputCompletedListener: OnInputCompletedListener)

    /**
     * Set a OnInputStartedListener
     *
     * @param listener used to give feedback if the input is started
     */
    fun setOnInputStartedListener(listener: OnInputStartedListener?)

    fun setInput(input: String)

    fun setError(isError: Boolean)

    /**
     * Reset the input view.
     */
    fun reset(action: (editText: EditText) -> Unit = {})
}
