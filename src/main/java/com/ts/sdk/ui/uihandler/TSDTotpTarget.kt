package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.TotpTarget

/**
 * Represents a [TotpTarget]
 */
open class TSDTotpTarget(title: String, target: TotpTarget) : TSDTarget<TotpTarget>(title, target)
