package com.ts.sdk.ui.views

import android.content.Context
import android.util.AttributeSet

import com.ts.sdk.ui.views.base.InputCodeView

/**
 * The input of a one-time passcode, one cell per digit for short codes.
 */
class OtpInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : InputCodeView(context, attrs, defStyle)
