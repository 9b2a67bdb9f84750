package com.ts.mobile.plugins.form.settings.session

import android.app.Application

import androidx.fragment.app.Fragment

import com.ts.mobile.plugins.form.settings.DynamicFormViewModel
import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.data.DynamicForm
import com.ts.mobile.plugins.form.settings.data.DynamicFormError
import com.ts.mobile.plugins.form.settings.views.TSDynamicFormFragment
import com.ts.mobile.sdk.FormInput
import com.ts.mobile.sdk.UIFormSession
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSSession
import com.ts.sdk.ui.base.mvvm.TSViewModelApp

import org.json.JSONObject

import timber.log.Timber

/**
 * Provides session handling for the Dynamic Form logic of a custom action.
 *
 * The UI answers the pending [promiseFormInput] through the view model. New data is passed
 * using [onContinue], which replaces the original data. Errors can be passed to the UI using
 * [onError].
 *
 * @property formId The ID of the form.
 * @param payload The form data as JSON, transformed using [DynamicForm].
 * @param fragmentClass The fragment used for displaying the form.
 * @param viewModelClass The view model backing the form.
 */
open class TSDynamicFormSession @JvmOverloads constructor(
    protected val formId: String,
    payload: JSONObject,
    fragmentClass: Class<out Fragment> = TSDynamicFormFragment::class.java,
    viewModelClass: Class<out DynamicFormViewModel> = TSDynamicFormViewModel::class.java
) : TSSession(fragmentClass, viewModelClass), UIFormSession {

    private var promisePositive: PromiseFuture<FormInput, Void>? = null

    /**
     * Holds requested data for later using it with [TSDynamicFormViewModel.provideComplete].
     */
    private fun setPromisePositive(promisePositive: PromiseFuture<FormInput, Void>?) {
        this.promisePositive = promisePositive
    }

    fun getPromisePositive(): PromiseFuture<FormInput, Void>? {
        // Hands out the pending promise once and clears it, so a later cancel or complete finds
        // null and does nothing.
        return promisePositive?.also { promisePositive = null }
    }

    override val viewModelListener: ViewModelInitializeListener<TSDynamicFormViewModel> by lazy {
        ViewModelInitializeListener<TSDynamicFormViewModel>(this)
    }

    /**
     * Gets the application context at runtime.
     */
    internal val app: Application by lazy { TSViewModelApp() }

    /**
     * Declared after viewModelListener, so its lazy delegate exists before the first form is
     * forwarded to the view model.
     */
    init {
        updatePayload(
            DynamicForm.fromJson(
                formId,
                payload
            )
        )
    }

    /**
     * The supplied data with [payload] at construction or modified by [onContinue].
     *
     * @param form The form as transferred model.
     */
    private fun updatePayload(form: DynamicForm) {
        viewModelListener.runInViewModel { it.updateForm(form) }
    }

    override fun promiseFormInput(): PromiseFuture<FormInput, Void> {
        // Each request replaces any earlier pending promise, so only the latest one can still be
        // completed.
        return PromiseFuture<FormInput, Void>().also { promisePositive = it }
    }

    /**
     * Replaces the form with the given payload. Parsing failures are passed to [onError].
     */
    override fun onContinue(payload: JSONObject?) {
        Timber.d("provideContinue() payload: $payload")
        // A null payload is ignored and the current form stays as it is.
        payload?.run {
            try {
                updatePayload(
                    DynamicForm.fromJson(
                        formId,
                        payload
                    )
                )
            } catch (e: Exception) {
                Timber.e("Failed to create JSON: ${e.message}")
                onError(null)
            }
        }
    }

    /**
     * Utilizes the payload to create an error and passes it to the view model, which links it to
     * a form item with a matching ID or shows it as a general error. Without a parsable error a
     * generic message is shown.
     */
    override fun onError(payload: JSONObject?) {
        Timber.d("onError() payload: $payload")

        DynamicFormError.fromJson(payload)?.also {
            // An error without a name gets the generic message, so the UI never shows empty error
            // text.
            if (it.name.isEmpty()) {
                it.name = app.getString(R.string.ts_plugin_dynamic_form_error_else)
            }
        }?.let {
            (viewModel() as TSDynamicFormViewModel).updateError(it)
            // Returning here means the generic fallback below only applies when the payload gave
            // no parsable error.
            return
        } ?: (viewModel() as TSDynamicFormViewModel).updateError(
            DynamicFormError(
                app.getString(R.string.ts_plugin_dynamic_form_error_else)
            )
        )
    }
}
