/*
 * Target item whose target is a mobile-approve target, shown under the given title.
 */
package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.MobileApproveTarget

open class TSDMobileApproveTarget(title: String, target: MobileApproveTarget) :
    TSDTarget<MobileApproveTarget>(title, target)
