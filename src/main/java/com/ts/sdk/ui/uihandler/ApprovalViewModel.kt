/*
 * Declares what an approval screen's view model offers: LiveData for the latest pending approval,
 * a countdown, failures, a details switch and a logo bitmap, plus approve, deny, logo download and
 * back actions.
 */
package com.ts.sdk.ui.uihandler

import android.graphics.Bitmap

import androidx.lifecycle.LiveData

import com.ts.mobile.sdk.ManagedMobileApproval
import com.ts.sdk.ui.controlflow.session.approval.TSApprovalViewModel

interface ApprovalViewModel : BaseViewModel, BaseViewModelWithRefresh {
    val lastPendingApprovalObserver: LiveData<ManagedMobileApproval>
    val timerObserver: LiveData<Int>
    val errorResultObserver: LiveData<FailureAction>
    val switchToDetailsObserver: LiveData<Unit>
    val logoIconObserver: LiveData<Bitmap?>

    var screenType: ScreenType
    var expiryState: TSApprovalViewModel.ExpiryState
    var userId: String

    fun requestApprove(approval: ManagedMobileApproval)
    fun requestDeny(approval: ManagedMobileApproval)
    fun downloadLogoIcon(uri: String)
    fun onBackPressed()

    /**
     * Marks whether a failed result came from an approve or a deny request.
     */
    enum class FailureAction {
        APPROVE,
        DENY,
    }

    enum class ScreenType {
        Details,
        Map,
        Error,
    }
}
