package com.ts.sdk.ui.controlflow.session.approval

import com.ts.sdk.ui.uihandler.ApprovalViewModel.ScreenType
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.CountDownTimer
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationResult
import com.ts.mobile.sdk.ManagedMobileApproval
import com.ts.mobile.sdk.MobileApprovalStatus
import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.utils.getBitmapFromURL
import com.ts.sdk.ui.base.utils.pushNextView
import com.ts.sdk.ui.base.utils.replaceNextView
import com.ts.sdk.ui.uihandler.ApprovalViewModel
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * View Model that handles all tasks related to the management of Approval sessions
 */
open class TSApprovalViewModel<Session : TSApprovalSession> : TSViewModel<Session>(), ApprovalViewModel {

    override lateinit var userId: String

    override var expiryState = ExpiryState.Not_Expired
    override var screenType = ScreenType.Details

    /**
     * Init of Count Down Timer Variable
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Variable to check if TSApprovalViewModel had previously shown an approval view.
     */
    private var hadShownApproval = false

    /**
     * MutableLiveData for sending and holding information of approval when it is in the pending state.
     */
    private val lastPendingApprovalMutableObserver = MutableLiveData<ManagedMobileApproval>()
    override val lastPendingApprovalObserver: LiveData<ManagedMobileApproval>
        get() = lastPendingApprovalMutableObserver

    /**
     * Observable for sending and holding information about whether we received an error when approving or denying
     */
    private val errorResultMutableObserver = MutableLiveData<ApprovalViewModel.FailureAction>()
    override val errorResultObserver: LiveData<ApprovalViewModel.FailureAction>
        get() = errorResultMutableObserver

    /**
     * Observable for updating the timer information
     */
    private val timerMutableObserver: MutableLiveData<Int> = MutableLiveData()
    override val timerObserver: LiveData<Int>
        get() = timerMutableObserver

    /**
     * Observable for switching to details state from map view
     */
    private val switchToDetailsMutableObserver = MutableLiveData<Unit>()
    override val switchToDetailsObserver: LiveData<Unit>
        get() = switchToDetailsMutableObserver

    /**
     * Observable for icon download from URI
     */
    private val logoIconMutableObserver = MutableLiveData<Bitmap?>()
    override val logoIconObserver: LiveData<Bitmap?>
        get() = logoIconMutableObserver

    /**
     * Property for holding status of an action
     */
    private var hasActionPromiseRunning = false

    override val uiContext: UIContext
        get() = this.session.services.uiContext

    /**
     * Initiates a refresh of Approvals and resets the timer.
     */
    override fun requestRefresh() {
        // Clearing the held approval lets the next setApprovals call show a fresh pending approval
        // instead of denying it.
        lastPendingApprovalMutableObserver.value = null
        resetCountDownTimer()
        this.session.services.requestRefreshApprovals()
    }

    /**
     * Call to cancel an approval.
     */
    override fun provideCancel() {
        countDownTimer?.cancel()
        this.session.services.finishSession()
    }

    /**
     * Call to approve an approval.
     * Requires TSApprovalSession.
     * Triggers [onAction]
     * @param approval The approval being approved
     */
    override fun requestApprove(approval: ManagedMobileApproval) = onAction(true)

    /**
     * Call to deny an approval.
     * Requires TSApprovalSession.
     * Triggers [onAction]
     * @param approval The approval being denied
     */
    override fun requestDeny(approval: ManagedMobileApproval) = onAction(false)

    override fun onBackPressed() {
        // Only the map screen reacts. The posted value carries no data and only signals the switch
        // back to details.
        if (screenType == ScreenType.Map) switchToDetailsMutableObserver.value = null
    }

    /**
     * Sets current approval to pending and counts down - Or if another pending approval is already seen, denies the pending approval.
     */
    fun setApprovals(list: MutableList<ManagedMobileApproval>, userId: String): Boolean {
        this.userId = userId
        // Sorts newest creation time first, so the loop below meets the most recent pending
        // approval before older ones.
        list.sortWith(Comparator { obj1, obj2 ->
            compareValues(obj2.approval.creationTime, obj1.approval.creationTime)
        })

        // Returns on the first pending entry, so at most one pending approval is handled per call
        // and later entries are never visited.
        for (mobileApproval in list) {

            if (mobileApproval.approval.status === MobileApprovalStatus.Pending) {
                // While an approval is already held, the newest pending entry is denied rather
                // than replacing the one on screen.
                lastPendingApprovalMutableObserver.value?.also {
                    // There is already a pending approval showing - request to deny the new pending approval
                    this.session.services.deny(mobileApproval)
                } ?: run {
                    lastPendingApprovalMutableObserver.value = mobileApproval
                    // Used for logging only. Integer division truncates, so 90,500 ms left logs
                    // 90, while the timer below gets the full 90,500 ms.
                    val secondsBeforeExpiry = (mobileApproval.approval.expiresAt.timeInMillis - System.currentTimeMillis()) / 1000
                    Timber.d("delta = %s", secondsBeforeExpiry.toString())
                    startCountDownTimer(mobileApproval.approval.expiresAt.timeInMillis - System.currentTimeMillis())

                    hadShownApproval = true
                }

                return true
            }
        }

        // With no pending entry, the session ends only if nothing was ever shown. After an earlier
        // approval, the view model stays open and returns false.
        if (!hadShownApproval) provideCancel()

        return false
    }

    /**
     *  onAction called from requestApprove or requestDeny
     *  @param didApprove Bool determining if the approval was approved or denied
     */
    private fun onAction(didApprove: Boolean) {

        // Because a call to this method is triggered by user inputs on the UI, we need to guard against being in a state
        // where we've already performed an asynchronous operation.  Notably one that hasn't completed.  Otherwise, the expected
        // UI state (perhaps showing an activity indicator) would not render correctly.
        if (hasActionPromiseRunning) {
            Timber.w("startRequestIfAvailable: stopped due to 'hasActionPromiseRunning' being $hasActionPromiseRunning")
            return
        }

        val approve = lastPendingApprovalMutableObserver.value
                ?: throw DefaultUIHandlerUnsupportedException("calling action when no instance of approve exists", "Validate approval instance")
        // Set before any asynchronous work. It is cleared only in handlePromiseSuccess or
        // handlePromiseError, so taps in between are ignored.
        hasActionPromiseRunning = true

        val services = this.session.services

        // Paired with replaceNextView in both completion handlers.
        this.session.pushNextView()

        (session as TSApprovalSession).startActivityIndicator()
        if (didApprove) {
            services.approve(approve, session.clientContext).addListener(object : ObservableFuture.Listener<AuthenticationResult, AuthenticationError> {
                override fun onComplete(result: AuthenticationResult) {
                    handlePromiseSuccess()
                }

                override fun onReject(error: AuthenticationError) {
                    handlePromiseError(approve, true, error)
                }

            })
        } else {
            services.deny(approve).addListener(object : ObservableFuture.Listener<Boolean, AuthenticationError> {
                override fun onComplete(result: Boolean) {
                    handlePromiseSuccess()
                }

                override fun onReject(error: AuthenticationError) {
                    handlePromiseError(approve, false, error)
                }
            })
        }
    }

    /**
     * Completion of onAction after handling.
     */
    protected fun handlePromiseSuccess() {
        this.session.replaceNextView()
        provideCancel()
        // Cleared last, after the view change and session finish, so no new action can start
        // midway.
        hasActionPromiseRunning = false
    }

    /**
     * Error that may occur on approve or deny.
     */
    protected fun handlePromiseError(approve: ManagedMobileApproval, didApprove: Boolean, error: AuthenticationError) {
        Timber.e("handlePromiseError() failed with: ${error.errorCode}. message: ${error.message}.\nJSON:${error.data ?: "{}"}")
        session.replaceNextView()
        when (didApprove) {
            true -> errorResultMutableObserver.value = ApprovalViewModel.FailureAction.APPROVE
            false -> errorResultMutableObserver.value = ApprovalViewModel.FailureAction.DENY
        }
        // Clearing the flag lets the user retry approve or deny after the error is shown.
        hasActionPromiseRunning = false
    }

    /**
     *  Call to start the count down timer when setApprovals is called.
     */
    private fun startCountDownTimer(timeout: Long) {
        // Ticks once per STEP_IN_MILLIS, one second, for the remaining milliseconds until expiry.
        countDownTimer = object : CountDownTimer(timeout, STEP_IN_MILLIS) {
            override fun onTick(millisUntilFinished: Long) {
                // toSeconds truncates, so 30,999 ms gives 30 (Expiring) and 999 ms gives 0
                // (Expired).
                val updatedFinishedDate = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toInt()
                expiryState = when {
                    // Above 30 seconds is Not_Expired, 1 to 30 is Expiring, and 0 is Expired.
                    updatedFinishedDate > EXPIRY_THRESHOLD -> { ExpiryState.Not_Expired }
                    ((1 <= updatedFinishedDate) && (EXPIRY_THRESHOLD >= updatedFinishedDate)) -> { ExpiryState.Expiring }
                    else -> { ExpiryState.Expired }
                }
                timerMutableObserver.value = updatedFinishedDate
            }

            // The last tick may come before zero, so finishing forces Expired and a 0 reading.
            override fun onFinish() {
                expiryState = ExpiryState.Expired
                timerMutableObserver.value = 0
            }
        }
        countDownTimer?.start()
    }

    /**
     * Reset the timer's count down when a pull to refresh is called.
     */
    private fun resetCountDownTimer() {
        countDownTimer?.cancel()
        // A null value tells observers that no countdown is active until a new timer starts.
        timerMutableObserver.value = null
    }

    enum class ExpiryState {
        Not_Expired, Expiring, Expired
    }

    companion object {
        /**
         * Compared against whole seconds left on each tick.
         */
        const val EXPIRY_THRESHOLD = 30 // 30 seconds
        const val STEP_IN_MILLIS = 1000L
    }

    override fun downloadLogoIcon(uri: String) {
        class DownloadImageTask(private val uri: String) : AsyncTask<ImageView, Void, Bitmap?>() {

            /**
             * Runs off the main thread. The ImageView parameters are unused and only the captured
             * uri is read.
             */
            override fun doInBackground(vararg params: ImageView): Bitmap? = getBitmapFromURL(uri)
            override fun onPostExecute(image: Bitmap?) {
                // onPostExecute runs on the main thread, so setting value directly is allowed.
                // Observers receive whatever getBitmapFromURL returned, including null.
                logoIconMutableObserver.value = image
            }
        }
        DownloadImageTask(uri).execute()
    }
}
