/*
 * A parsed form: its id, title, menu rows and footer rows.
 */
package com.ts.sdk.ui.quickstart.form.account

data class FormTable(
    val id: String,
    val title: String,
    val menu: List<FormFieldItem>,
    val footer: List<FormFieldItem>
)
