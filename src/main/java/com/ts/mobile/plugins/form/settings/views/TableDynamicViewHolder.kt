/*
 * Shows a form field whose value is a list of maps as a table: a header row with one cell per form
 * option, then one row per stored map, each cell showing the value stored under that option's id.
 * Tapping the add control or an existing row asks the view model to add or edit a row. The request
 * carries the group's index, this holder's adapter position and, for edits, the row index. editRow
 * later finds a row by its tag and rewrites its cells, so set must have built the table first.
 */
package com.ts.mobile.plugins.form.settings.views

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat

import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.TSDDynamicFormTableRowItem
import com.ts.mobile.plugins.form.settings.data.DynamicFormError
import com.ts.mobile.plugins.form.settings.data.FormData
import com.ts.mobile.plugins.form.settings.session.TSDynamicFormViewModel
import com.ts.sdk.ui.views.styles.tintColorHex

import timber.log.Timber

class TableDynamicViewHolder(parent: ViewGroup, val vm: TSDynamicFormViewModel) : BaseDynamicViewHolder<FormData>(parent, LayoutInflater.from(parent.context).inflate(R.layout.ts_plugin_dynamic_form_item_table, parent, false)) {
    var tv: TextView = itemView.findViewById(R.id.ts_plugin_dynamic_form_item_tv)
    var table: TableLayout = itemView.findViewById(R.id.ts_plugin_dynamic_form_item_table)

    init {
        val addTv: TextView = itemView.findViewById(R.id.ts_plugin_dynamic_form_item_table_add)
        // Clicks on the add control go to onClick; with null formOptions onClick does nothing.
        addTv.setOnClickListener(this)

    }

    override fun set(item: FormData) {
        super.set(item)
        tv.text = item.name
        addTable()
    }

    override fun applyStyleBundle(adapter: DynamicFormAdapter) {
        super.applyStyleBundle(adapter)
        tv.setTextColor(adapter.rowAndTextStyle.tintColorHex)
    }

    override fun setError(error: DynamicFormError) {
        tv.error = error.name
    }

    override fun onClick(v: View) {
        super.onClick(v)
        item.formOptions?.let { formOptions ->
            vm?.let {
                it.addTableRow(TSDDynamicFormTableRowItem(fieldsToFill = formOptions, positionInList = groupPosition, positionInGroup = positionInAdapter))
            } ?: Timber.e("addRow: VM not found so table row wasn't added")
        }
    }

    /**
     * The position of the group holding this table in the form.
     */
    private val groupPosition get() = vm.dataObserver.value!!.actions.indexOfFirst { item in it.actions }

    override val shouldAddClickListener: Boolean
        get() = false

    private fun addTable() {
        // The holder is recycled, so without clearing, rows from an earlier item would pile up
        // under the new ones.
        table.removeAllViews()
        //create header
        val row = createRow()
        // Header cells use the subtitle style and carry no tag, so editRow can never match them.
        item.formOptions!!.forEach {
            val tv = createTextView(R.style.ts_Item_Subtitle)
            tv.text = it.name
            row.addView(tv)
        }
        table.addView(row)
        //add rows
        item.listValue.forEachIndexed { index, newValue ->
            addRow(index, newValue)
        }
    }

    /**
     * position is the map's index in listValue; with three maps the rows are tagged 0, 1 and 2
     * below the header.
     */
    fun addRow(position: Int, newValue: Map<String, Any?>) {
        val row = createRow()
        val formOptions = item.formOptions!!
        formOptions.forEach {
            val tv = createTextView()
            // A missing or null value leaves the cell blank.
            newValue[it.id]?.let { tv.text = it.toString() }
            row.addView(tv)
        }

        row.setOnClickListener { _ ->
            vm?.let {
                it.editTableRow(TSDDynamicFormTableRowItem(fieldsToFill = formOptions, positionInList = groupPosition, positionInGroup = positionInAdapter, positionInRow = position))
            } ?: Timber.e("addRow: VM not found so table row wasn't added")
        }

        // The tag is the only link editRow uses to find this row again.
        row.tag = position
        table.addView(row)
    }

    fun editRow(position: Int, newValue: Map<String, Any?>) {
        // Cells are matched to formOptions by child index, so the row must have been built from
        // the same options list.
        val row = table.findViewWithTag<TableRow>(position)
        val formOptions = item.formOptions!!

        (0 until row.childCount).forEach {

            (row.getChildAt(it) as? TextView)?.let { tv ->
                val data = newValue[formOptions[it].id]?.toString() ?: ""
                tv.text = data
            }
        }
    }

    private fun createRow(): TableRow {
        // weightSum comes from options while cells come from formOptions; each cell has weight 1.
        val columnCount = item.options!!.size
        val row = TableRow(itemView.context)
        val lp = TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        row.weightSum = columnCount.toFloat()
        row.layoutParams = lp
        return row
    }

    private fun createTextView(@StyleRes style: Int = R.style.ts_Text): TextView {
        return TextView(itemView.context, null, style).apply {
            TextViewCompat.setTextAppearance(this, style)
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            // Zero width with weight 1 splits the row's width evenly among its cells.
            layoutParams = TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT).apply {
                span = 1
                weight = 1f
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            }

        }
    }
}
