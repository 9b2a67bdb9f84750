/*
 * Turns a form field into a tap-to-open picker. The text field cannot be edited, and taps go to
 * onClick, which opens an AlertDialog listing the item's string options. For LIST, a single-choice
 * dialog writes the picked option to item.value and to the field text, then closes. For
 * MULTI_LIST, a set of chosen options follows the checkboxes and a neutral select-all/clear-all
 * button, and only the positive button commits that set to item.value and the field text. Any
 * other type opens no dialog.
 */
package com.ts.mobile.plugins.form.settings.views

import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.ts.mobile.plugins.form.settings.R
import com.ts.mobile.plugins.form.settings.data.FormData
import com.ts.mobile.plugins.form.settings.data.FormType
import java.util.LinkedHashSet

open class ListDynamicViewHolder(parent: ViewGroup) : FieldDynamicViewHolder(parent) {
    /**
     * Returns false because the field text is only set by the dialog callbacks below, never typed.
     */
    override val shouldTrackTextChanges: Boolean
        get() = false

    override fun onClick(v: View) {
        super.onClick(v)
        // When the field sits in a layout, any shown error is cleared and mandatory handling is
        // applied again before the picker opens.
        til?.let {
            it.error = null
            et.handleMandatory()
        }

        val context = itemView.context
        val builder = AlertDialog.Builder(context)
        builder.setTitle(item.name)

        // cancel
        builder.setNegativeButton(R.string.ts_plugin_dynamic_form_item_cta_cancel) { _, _ -> }
        // Because the dialog is not cancelable, an outside tap or the back key does not close it;
        // only its buttons, or a pick in LIST mode, do.
        builder.setCancelable(false)
        // Throws if the item is not FormData or has no options.
        val stringOptions = (item as FormData).stringOptions!!
        when (item.type) {
            FormType.LIST -> {
                var checkedItem = -1
                val value = item.value
                if (value != null) {
                    // indexOf gives -1 for a stored value that is not an option, so nothing starts
                    // checked; with options [A, B, C] and value "B", row 1 starts checked.
                    checkedItem = stringOptions.indexOf(value)
                }
                builder.setSingleChoiceItems(
                    stringOptions.toTypedArray(),
                    checkedItem
                ) { dialog, which ->
                    val selectedOption = stringOptions[which]
                    item.value = selectedOption
                    et.setText(selectedOption)
                    dialog.dismiss()
                }
                builder.show()
            }

            FormType.MULTI_LIST -> {
                // options currently checked in the dialog
                val selected: MutableSet<String> = LinkedHashSet()
                // Starts all false and is indexed in the same order as stringOptions.
                val checkedList = BooleanArray(stringOptions.size)
                val value = item.value
                if (value != null) {
                    // The stored value may be one String or any Iterable; the positive button
                    // stores a Set, so a reopened dialog takes the else branch.
                    if (value is String) {
                        selected.add(value)
                        // update the checked list
                        val index = stringOptions.indexOf(value)
                        if (index > -1) {
                            checkedList[index] = true
                        }
                    } else {
                        // Values that are not options still go into selected without a checkbox,
                        // so they stay in the committed set; with options [A, B] and value {X, A},
                        // selected is {X, A} and only row 0 starts checked.
                        for (o in (value as Iterable<String>)) {
                            selected.add(o)
                            // update the checked list
                            val index = stringOptions.indexOf(o)
                            if (index > -1) {
                                checkedList[index] = true
                            }
                        }
                    }
                }
                val ss = stringOptions.toTypedArray()
                val listener =
                    DialogInterface.OnMultiChoiceClickListener { di, which, isChecked ->
                        val s = ss[which]
                        if (isChecked) {
                            selected.add(s)
                        } else {
                            selected.remove(s)
                        }
                        // update the neutral button
                        (di
                                as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).setText(
                            if (selected.size == ss.size) R.string.ts_plugin_dynamic_form_item_cta_clear_all else R.string.ts_plugin_dynamic_form_item_cta_select_all
                        )
                    }
                builder.setMultiChoiceItems(ss, checkedList, listener)

                // add select-all and OK buttons
                builder.setNeutralButton(
                    if (selected.size == ss.size) R.string.ts_plugin_dynamic_form_item_cta_clear_all else R.string.ts_plugin_dynamic_form_item_cta_select_all
                ) { dialog: DialogInterface?, which: Int -> }

                builder.setPositiveButton(
                    R.string.ts_plugin_dynamic_form_item_cta_positive
                ) { _, _ ->
                    item.value = selected
                    et.setText(selected.joinToString(", "))
                }
                // getButton only returns the button once the dialog is shown, so the override
                // below must come after show.
                val dialog = builder.show()

                // Reassign check and un-check all event to override dialog dismiss
                val button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                // Setting the listener on the button itself replaces the dialog's own handler, so
                // the dialog stays open after select-all or clear-all.
                button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val buttonText = button.text
                        // The mode is chosen by comparing the current label with the select-all
                        // string.
                        if (buttonText == dialog.context
                                .getString(R.string.ts_plugin_dynamic_form_item_cta_select_all)
                        ) {
                            // select all
                            val listView = dialog.listView
                            val count = listView.count
                            for (i in 0..<count) {
                                // Only unchecked rows are checked and added, so rows already
                                // chosen are not handled twice.
                                if (!dialog.listView.isItemChecked(i)) {
                                    dialog.listView.setItemChecked(i, true)
                                    selected.add(ss[i])
                                }
                            }
                            button.setText(R.string.ts_plugin_dynamic_form_item_cta_clear_all)
                        } else {
                            // un-select all
                            val listView = dialog.listView
                            val count = listView.count
                            for (i in 0..<count) {
                                // Unchecks every row and removes each option from selected; stored
                                // values that are not options stay in the set.
                                dialog.listView.setItemChecked(i, false)
                                selected.remove(ss[i])
                            }
                            // instantiate new
                            builder.setMultiChoiceItems(
                                ss,
                                BooleanArray(stringOptions.size),
                                listener
                            )
                            button.setText(R.string.ts_plugin_dynamic_form_item_cta_select_all)
                        }
                    }
                })
            }

            else -> {}
        }
    }

    /**
     * With no input type, no focus and no cursor, the keyboard never opens and a tap reaches
     * onClick instead of starting text entry.
     */
    init {
        et.setClickable(true)
        et.setCursorVisible(false)
        et.setTextIsSelectable(false)
        et.inputType = InputType.TYPE_NULL
        et.isFocusable = false
        et.isFocusableInTouchMode = false
        et.setOnClickListener(this)
    }
}
