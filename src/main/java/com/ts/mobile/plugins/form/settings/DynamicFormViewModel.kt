package com.ts.mobile.plugins.form.settings

import androidx.lifecycle.LiveData
import com.ts.mobile.plugins.form.settings.data.DynamicForm
import com.ts.sdk.ui.uihandler.BaseViewModel

/**
 * View model of a dynamic form screen.
 */
interface DynamicFormViewModel : BaseViewModel {
    /**
     * The form to show.
     */
    val dataObserver: LiveData<DynamicForm>

    /**
     * Errors that belong to no item.
     */
    val generalErrorObserver: LiveData<String>

    /**
     * Errors that belong to one item of the form.
     */
    val itemErrorObserver: LiveData<TSDDynamicFormErrorItem>

    /**
     * Validates the form and hands its values to the SDK.
     */
    fun provideComplete()
}
