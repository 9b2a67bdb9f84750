/*
 * Hosts a dynamic form screen driven by view-model observers. These set the toolbar title and
 * intro, build the form, show general and per-field errors, and open an add/edit table-row child
 * fragment in an overlay container. When the child reports a result, backToList hides the overlay
 * and removes the child. The table's FormData.listValue is then updated, and so is its view
 * holder, which is found through the outer group holder. Back presses go to the child's cancel
 * while a child is showing, and to the view model otherwise.
 */
package com.ts.mobile.plugins.form.settings.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.TSDDynamicFormTableRowItem
import com.ts.mobile.plugins.form.settings.data.FormData
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.mvvm.TSView

internal class TSDynamicFormFragment: BaseDynamicFragment(), AddTableRowDynamicFragment.Listener {

    override fun provideLayoutView(): Int {
        return R.layout.ts_plugin_dynamic_form_fragment
    }

    /**
     * The lazy lookup uses view!!, so the first access must come after the fragment's view exists.
     */
    protected val vgContainer by lazy {
        view!!.findViewById<ViewGroup>(R.id.ts_plugin_dynamic_form_vg)
    }

    /**
     * The manager is built lazily on first use, after vgContainer is available, and it owns the
     * child fragment shown inside that container.
     */
    protected val cfcm: ChildFragmentCommitManager by lazy {
        ChildFragmentCommitManager(
            fragment = this,
            vgContainer = vgContainer
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Data Observer
        observe(viewModel.dataObserver) { form ->
            toolbarView.setTitle(form.title)
            // The intro shows only non-blank content. Null or whitespace-only content hides it in
            // both branches.
            form.content?.let { content ->
                if (content.trim().isNotEmpty()) {
                    toolbarIntro.setDefaultText(content)
                } else {
                    toolbarIntro.hide()
                }
            }?: run {
                toolbarIntro.hide()
            }
            // Build UI
            createUI(form.actions, form.buttons)
        }

        // General error observer
        observe(viewModel.generalErrorObserver) {
            createError(it)
        }
        // Field errors are not drawn on the main form while the add-row child is the current
        // child.
        observe(viewModel.itemErrorObserver) { item ->
            if(!cfcm.isCurrentChild(AddTableRowDynamicFragment::class.java)){
                createFieldError(item)
            }
        }

        // The emitted item is not used. The overlay becomes visible, home navigation switches to
        // Back, and a new child is built from this fragment's own arguments.
        observe(viewModel.tableRowAddedObserver) { item ->
            vgContainer.visibility = View.VISIBLE
            setHomeNavigation(toolbarView, HomeNavigationType.Back)
            cfcm.replace(AddTableRowDynamicFragment.newInstance(arguments))
        }
    }

    /**
     * Appends the row to the table's listValue, then passes the new row's index to the holder.
     */
    override fun addingRowSuccessfully(newRow: Map<String, Any?>, item: TSDDynamicFormTableRowItem) {
        // positionInList finds the group holder in the outer list, and positionInGroup finds the
        // table holder inside that group's list. For example, if listValue held 3 rows, the new
        // row lands at index 3 and addRow(3, newRow) is called.
        backToList()
        rv.smoothScrollToPosition(item.positionInList)
        val tableRowHolder = (rv.findViewHolderForAdapterPosition(item.positionInList) as GroupDynamicViewHolder).rv.findViewHolderForAdapterPosition(item.positionInGroup) as TableDynamicViewHolder
        val tableFormData = tableRowHolder.item as FormData
        val list = tableFormData.listValue
        list.add(newRow)
        tableRowHolder.addRow(list.size - 1, newRow)
    }

    /**
     * positionInRow must be non-null for an edit. The row at that index in listValue is replaced,
     * and the holder redraws that same index.
     */
    override fun editedRowSuccessfully(editedRow: Map<String, Any?>, item: TSDDynamicFormTableRowItem) {
        backToList()
        rv.smoothScrollToPosition(item.positionInList)
        val tableRowHolder = (rv.findViewHolderForAdapterPosition(item.positionInList) as GroupDynamicViewHolder).rv.findViewHolderForAdapterPosition(item.positionInGroup) as TableDynamicViewHolder
        val tableFormData = tableRowHolder.item as FormData
        val list = tableFormData.listValue
        val positionInRow = item.positionInRow!!
        list[positionInRow] = editedRow
        tableRowHolder.editRow(positionInRow, editedRow)
    }

    override fun addingRowCanceled() {
        backToList()
    }

    /**
     * The top level starts with no home button. backToList later sets Cancel, and opening a row
     * sets Back.
     */
    override fun homeNavigationType() = HomeNavigationType.None

    override fun provideCancel() {
        viewModel.provideCancelOrCancelEscape()
    }

    override fun provideContinue() {
        viewModel.provideComplete()
    }

    /**
     * Back is always consumed. While a child is present it is cast to AddTableRowDynamicFragment
     * and asked to cancel; otherwise the view model cancels.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        cfcm.currentChild?.let {
            (it as AddTableRowDynamicFragment).provideCancel()
        } ?: run {
            viewModel.provideCancel()
        }
        return true
    }


    /**
     * Home navigation is restored to Cancel before the overlay is hidden and the child removed, so
     * the toolbar matches the list view again.
     */
    private fun backToList() {
        setHomeNavigation(toolbarView, HomeNavigationType.Cancel)
        vgContainer.visibility = View.GONE
        cfcm.remove()
    }
}
