/*
 * Colors a QR view fragment's text as an error or normal by choosing between two color resources
 * on the flag and resolving the color through the given context.
 */
package com.zalrivia.eac

import android.content.Context
import android.widget.TextView

import com.zalrivia.eac.frag.BaseQrViewFragment
import com.ts.sdk.ui.base.utils.getColorHex

class ErrorApplier : BaseQrViewFragment.ErrorApplierInterface {
    override fun applyError(view: TextView?, context: Context, isError: Boolean) {
        val color = if (isError) {
            R.color.eac_colorFloatingViewWrongText
        } else {
            R.color.eac_colorFloatingViewText
        }

        // A null view is skipped.
        view?.setTextColor(context.getColorHex(color))
    }
}
