package com.ts.sdk.ui.quickstart.form.account

import com.google.gson.annotations.SerializedName

/**
 * How a row of the account form is shown, read from the "type" of its item. An unknown type reads
 * as null and is shown as a button.
 */
enum class FormType {
    @SerializedName("button")
    BUTTON,

    @SerializedName("toggle")
    TOGGLE,

    @SerializedName("separator")
    SEPARATOR,

    @SerializedName("other")
    OTHER
}
