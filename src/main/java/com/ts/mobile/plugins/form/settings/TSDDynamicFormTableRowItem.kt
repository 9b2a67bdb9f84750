package com.ts.mobile.plugins.form.settings

import com.ts.mobile.plugins.form.settings.data.FormData

/**
 * A table row to add or edit.
 *
 * @property fieldsToFill The table's columns.
 * @property positionInList The position of the table's group in the form's list.
 * @property positionInGroup The position of the table within its group.
 * @property positionInRow The index of the row being edited, or null for a new row.
 */
data class TSDDynamicFormTableRowItem(
    val fieldsToFill: List<FormData>,
    val positionInList: Int,
    val positionInGroup: Int,
    val positionInRow: Int? = null
)
