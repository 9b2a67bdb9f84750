package com.ts.sdk.ui.views.base

import android.content.Context
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog

/**
 * [AlertDialog] that remembers whether it was dismissed or hidden.
 */
open class BaseAlertDialog : AlertDialog {

    /** Keep track of whether this dialog was dismissed. When it was hidden onPause save it to wasDismissedOnPause */
    var wasDismissed = false
        private set

    /** keep track of whether it was dismissed so that is can be restored when bringing the view back to the foreground */
    var wasDismissedOnPause = false

    override fun dismiss() {
        super.dismiss()
        wasDismissed = true
    }

    override fun hide() {
        super.hide()
        // hide() also counts as a dismissal, so the fragment's onPause records a hidden dialog in
        // wasDismissedOnPause too.
        wasDismissed = true
    }

    override fun show() {
        super.show()
        // Showing clears wasDismissed only; wasDismissedOnPause is left for the owner to reset.
        wasDismissed = false
    }

    constructor(context: Context, @StyleRes themeResId: Int) : super(context, themeResId)
}
