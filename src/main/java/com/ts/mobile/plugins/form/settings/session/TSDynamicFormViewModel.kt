package com.ts.mobile.plugins.form.settings.session

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.plugins.form.settings.DynamicFormWithTableViewModel
import com.ts.mobile.plugins.form.settings.TSDDynamicFormErrorItem
import com.ts.mobile.plugins.form.settings.TSDDynamicFormTableRowItem
import com.ts.mobile.plugins.form.settings.data.DynamicForm
import com.ts.mobile.plugins.form.settings.data.DynamicFormError
import com.ts.mobile.plugins.form.settings.data.FormData
import com.ts.mobile.plugins.form.settings.data.FormType
import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.FormInput
import com.ts.sdk.ui.base.mvvm.TSViewModelWithEscapeOptions
import com.ts.sdk.ui.base.utils.CountryCode

import timber.log.Timber

/**
 * Provides connection to SDK for changing the UI according to its provided data and returning
 * results given by [provideCancel] and [provideComplete]. Also allows reacting on user interaction
 * and possible escape options.
 *
 * Displays data in [dataObserver].
 */
open class TSDynamicFormViewModel : TSViewModelWithEscapeOptions<TSDynamicFormSession>(),
    DynamicFormWithTableViewModel {

    /**
     * Each observer exposes a read-only view of the protected mutable holder below, so only this
     * class and subclasses can post values.
     */
    override val tableRowAddedObserver: LiveData<TSDDynamicFormTableRowItem>
        get() = tableRowAddedMutableObserver
    protected val tableRowAddedMutableObserver = MutableLiveData<TSDDynamicFormTableRowItem>()

    override val dataObserver: LiveData<DynamicForm>
        get() = dataMutableObserver
    protected val dataMutableObserver = MutableLiveData<DynamicForm>()

    override val generalErrorObserver: LiveData<String>
        get() = generalErrorMutableObserver
    protected val generalErrorMutableObserver = MutableLiveData<String>()

    override val itemErrorObserver: LiveData<TSDDynamicFormErrorItem>
        get() = itemErrorMutableObserver
    protected val itemErrorMutableObserver = MutableLiveData<TSDDynamicFormErrorItem>()

    /**
     * The current form. Stripped to its essentials for easier internal usage.
     */
    private val form
        get() = dataObserver.value!!.actions

    /**
     * Set new data to representation. Originates from the [session] having changed the data.
     *
     * @param orgForm The new represented data.
     */
    fun updateForm(orgForm: DynamicForm) {
        // LiveData.setValue has to be called on the main thread.
        dataMutableObserver.value = orgForm
    }

    /**
     * Set new error to representation. Originates from the [session] having found an error in the
     * data.
     *
     * @param error The new error, ideally linked to one item in [dataObserver].
     */
    fun updateError(error: DynamicFormError) {
        // An error with a faultId is matched against items one level inside each group. The first
        // match wins and is reported by group and inner position.
        error.faultId?.let {
            form.forEachIndexed { groupPosition, item ->
                item.actions.forEachIndexed { innerPosition, innerItem ->
                    if (innerItem.id == it) {
                        itemErrorMutableObserver.value = TSDDynamicFormErrorItem(
                            error,
                            groupPosition,
                            innerPosition
                        )
                        // Returning keeps a matched error out of the general error channel.
                        return
                    }
                }
            }
        }

        // Reached when faultId is null or matches no item.
        generalErrorMutableObserver.value = error.name
    }

    override fun addTableRow(item: TSDDynamicFormTableRowItem) {
        tableRowAddedMutableObserver.value = item
    }

    /**
     * Edits are posted through the same observer as added rows.
     */
    override fun editTableRow(item: TSDDynamicFormTableRowItem) {
        tableRowAddedMutableObserver.value = item
    }

    override fun provideCancel() {
        // Does nothing if the promise was already taken by an earlier cancel or complete.
        session.getPromisePositive()?.complete(FormInput.createFormCancellationRequest())
    }

    override fun provideComplete() {
        Timber.d("provideComplete() new data: ${form.toString()}")

        // Validation stops at the first invalid item. Its error is shown and nothing is submitted.
        for (item in form) {
            when {
                // Items whose type carries no value are skipped, and the loop continues with the
                // next item.
                !item.type.hasValue -> Timber.d("provideComplete() stopped due to type without value. ${item.type.name}")
                else -> when (item.type) {
                    // Groups run their own isValid. Every other item that carries a value is
                    // treated as FormData.
                    FormType.GROUP -> item.isValid(app)
                    else -> (item as FormData).isValid(app)
                }?.let {
                    updateError(it)
                    return
                }
            }
        }
        val json = DynamicForm.toJson(form)
        // Reached only after every item passed validation. A second call finds no promise and
        // submits nothing.
        session.getPromisePositive()?.complete(FormInput.createFormInputSubmissionRequest(json))
        Timber.d("provideComplete() new data as JSON: ${json.toString()}")
    }

    override fun provideEscapeOption(opt: ActionEscapeOption) {
        // Nothing to do
    }

    private var countryCodes: List<CountryCode>? = null

    /**
     * Gets a list of country codes, parsed once from the raw data and cached afterwards.
     *
     * @param context Context necessary to read the raw JSON data.
     *
     * @return List of country codes.
     */
    internal fun getCountryCodes(context: Context): List<CountryCode> {
        // The list is parsed on the first call only. Later calls reuse it, whatever context they
        // pass.
        if (countryCodes == null) {
            countryCodes = CountryCode.parseFromRaw(context)
        }

        return countryCodes!!
    }
}
