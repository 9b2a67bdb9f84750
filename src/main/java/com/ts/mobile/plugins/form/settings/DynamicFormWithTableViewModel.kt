package com.ts.mobile.plugins.form.settings

import androidx.lifecycle.LiveData

/**
 * A [DynamicFormViewModel] whose tables can get rows added and edited.
 */
interface DynamicFormWithTableViewModel : DynamicFormViewModel {
    /**
     * The row being added or edited.
     */
    val tableRowAddedObserver: LiveData<TSDDynamicFormTableRowItem>

    fun addTableRow(item: TSDDynamicFormTableRowItem)

    fun editTableRow(item: TSDDynamicFormTableRowItem)
}
