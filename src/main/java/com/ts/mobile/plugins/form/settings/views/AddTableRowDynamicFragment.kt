/*
 * A child screen that fills in one row of a table form, either adding a new row or editing an
 * existing one, and reports the result to its parent fragment through Listener. When the view is
 * created it reads the pending row request from the shared view model, finds the table form in the
 * view model's data, prefills the fields if a row is being edited, and renders them. Continue
 * validates each field in order and stops at the first error; when all pass, it collects the
 * values by field id, clears the fields and calls the add or edit callback. Cancel clears the
 * field values and notifies the parent.
 */
package com.ts.mobile.plugins.form.settings.views

import android.content.Context
import android.os.Bundle
import android.view.View
import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.TSDDynamicFormErrorItem
import com.ts.mobile.plugins.form.settings.TSDDynamicFormTableRowItem
import com.ts.mobile.plugins.form.settings.data.FormData
import com.ts.sdk.ui.base.mvvm.TSFragment.Companion.application
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.views.base.BaseSupportFragment

class AddTableRowDynamicFragment : BaseDynamicFragment() {

    companion object {
        /**
         * The caller's bundle is reused unchanged as this fragment's arguments.
         */
        fun newInstance(callingFragmentBundle: android.os.Bundle?): AddTableRowDynamicFragment {
            return AddTableRowDynamicFragment().apply {
                arguments = callingFragmentBundle
            }
        }
    }

    private lateinit var form: FormData
    private lateinit var fields: List<FormData>
    private var listener: Listener? = null
    private var isEdit: Boolean = false


    interface Listener {
        fun addingRowCanceled()
        fun addingRowSuccessfully(newRow: Map<String, Any?>, item: TSDDynamicFormTableRowItem)
        fun editedRowSuccessfully(editedRow: Map<String, Any?>, item: TSDDynamicFormTableRowItem)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast fails if there is no parent fragment or the parent does not implement Listener.
        listener = parentFragment as Listener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun provideLayoutView(): Int {
        return R.layout.ts_plugin_dynamic_form_view
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.itemErrorObserver.observe(viewLifecycleOwner) {
            createFieldError(it)
        }

        // The row request must already be in the view model when the view is created; without it
        // no fields are built.
        viewModel.tableRowAddedObserver.value?.let {
            fields = it.fieldsToFill
            // The lookup has two levels: dataObserver's actions are indexed by group, then by
            // position within that group, so positionInList 1 and positionInGroup 2 pick the third
            // item of the second group, which must be a FormData.
            form = viewModel.dataObserver.value!!.actions[it.positionInList].actions[it.positionInGroup] as FormData
            val row = it.positionInRow
            // A non-null positionInRow means an existing row in form.listValue is being edited;
            // null means a new row.
            if (row != null) {
                isEdit = true

                // Editing an existing row: prefill the fields with its values
                val map = form.listValue[row] as Map<String, Any?>

                // A field whose id is absent from the row map is set to null.
                fields.forEach { field ->
                    field.value = map[field.id]
                }

            }

            // Passing null for buttons keeps the layout's default button labels.
            createUI(fields, null)
        }
    }

    override fun provideCancel() {
        // The field objects come from the view model, so clearing them means the next add starts
        // empty.
        fields.forEach {
            if (it is FormData) {
                it.value = null
            }
        }
        listener?.addingRowCanceled()
    }

    override fun provideContinue() {
        val list = mutableListOf<FormData>()
        val map = mutableMapOf<String, Any?>()
        fields.forEachIndexed { index, it ->
            if (it is FormData) {
                list.add(it)
                // isValid returns an error or null. On the first failure, for example at the third
                // field (index 2), the error is shown and the method returns without clearing
                // anything or calling the listener, so the user's input stays in place.
                it.isValid(application)?.let {
                    createFieldError(TSDDynamicFormErrorItem(it, index))
                    return
                }

                // Values are keyed by field id, so if two fields share an id, the later one wins.
                map[it.id] = it.value
            }
        }

        list.forEach {
            it.value = null
        }

        // The same request item is handed back so the parent can locate the table and the row.
        val item = viewModel.tableRowAddedObserver.value!!
        if (isEdit) {
            listener?.editedRowSuccessfully(map, item)
        } else {
            listener?.addingRowSuccessfully(map, item)
        }
    }

    override fun homeNavigationType(): BaseSupportFragment.HomeNavigationType {
        return BaseSupportFragment.HomeNavigationType.None
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        return false
    }

}
