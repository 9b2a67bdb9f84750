package com.ts.sdk.ui.views

import android.content.Context
import android.util.AttributeSet

import com.ts.sdk.ui.views.base.InputCodeView

/**
 * The input of a PIN code, one cell per digit for short codes.
 */
class PinInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : InputCodeView(context, attrs, defStyle)
