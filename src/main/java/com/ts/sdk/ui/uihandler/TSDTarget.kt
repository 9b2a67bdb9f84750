package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AuthenticatorTarget

/**
 * Represents an [AuthenticatorTarget]
 */
open class TSDTarget<out Target : AuthenticatorTarget>(override var title: String, val target: Target) : TSDItem
