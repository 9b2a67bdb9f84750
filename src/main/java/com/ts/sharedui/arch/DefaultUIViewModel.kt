/*
 * Runs SDK journeys for an activity and its fragments, one at a time: bind, authenticate, invoke,
 * anonymous, TOTP, configuration, device management, approvals and logout. Each action checks the
 * performingOperation busy flag and merges the caller's context into the shared
 * defaultHostingClientContext through modifyClientContext. It then starts an SDK future and
 * attaches defaultListener plus one of the TSLiveData observers. defaultListener ends the journey,
 * updates the process-wide hasActiveSession flag and can remove the shown views. The companion's
 * instance functions make the caller's map the one every later action writes into, and the user id
 * is stored lowercase in preferences.
 */
package com.ts.sharedui.arch

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProviders
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.AuthenticationResult
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.MobileApprovePushRequestPayload
import com.ts.mobile.sdk.QrCodeFormat
import com.ts.mobile.sdk.ScanQrCodeInput
import com.ts.mobile.sdk.TransmitSDK
import com.ts.mobile.sdk.TransmitSDKXm
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSFragment.Companion.appActivity
import com.ts.sdk.ui.base.utils.modify
import com.ts.sdk.ui.base.utils.containsAndRemove
import com.ts.sdk.ui.controlflow.promise.scan.qr.TSScanQrPromise
import com.ts.sdk.ui.uihandler.ApprovalViewModel
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.TSLiveData
import com.ts.sharedui.R
import com.ts.sharedui.provision.ExecutionType
import com.ts.sharedui.provision.ProvisionJsonData
import com.ts.sharedui.provision.TSAction
import com.ts.sharedui.provision.TSInvocationType
import com.ts.sharedui.provision.TSJourney
import com.ts.sharedui.provision.TSProvision
import com.ts.sharedui.provision.TSUserAssociation
import com.ts.sharedui.util.getTransmitPreferences
import com.ts.sharedui.util.getTransmitPreferencesEditor
import org.json.JSONObject
import timber.log.Timber

/**
 * Viewmodel hosting all journey actions.
 * It is shared by the hosting activity and its fragments.
 */
open class DefaultUIViewModel(protected val app: Application) : AndroidViewModel(app) {

    /**
     * Casts the application context; a context whose applicationContext is not an Application
     * throws ClassCastException here.
     */
    constructor(context: Context): this(context.applicationContext as Application)

    /**
     * Looked up on every access rather than stored.
     */
    protected val sdk: TransmitSDKXm get() = TransmitSDK.getInstance()
    /**
     * Cache for the provision getter, replaced whenever a fetch happens.
     */
    private var _provision: TSProvision? = null

    /**
     * Busy flag. While true, every action except logout returns early, and approval refreshes an
     * open approval screen instead. It is cleared by didEndJourneyExecution, which defaultListener
     * calls, or directly by the QR scan listener in totp.
     */
    protected var performingOperation = false

    /**
     * A single map reused by every action, so keys written by one action stay for the next;
     * approval removes ts_skip_ui for this reason. instance() replaces this reference with the
     * caller's map.
     */
    protected var defaultHostingClientContext: MutableMap<String, Any> = mutableMapOf()
    protected var defaultHostingClientParams = JSONObject()

    open val provision: TSProvision
        get() {
            // The cached provision is reused only while ProvisionJsonData reports no deltas;
            // otherwise it is fetched again, and a null fetch result throws NullPointerException
            // through the !!.
            val provision = when {
                _provision != null && !ProvisionJsonData.hasDeltas(app) -> _provision!!
                else -> ProvisionJsonData.fetchProvision(app)!!
            }
            _provision = provision
            return provision
        }

    val userAssociation: TSUserAssociation
        get () {
            // Goes through the provision getter, so each read may trigger a fresh fetch.
            return provision.userAssociation
        }

    /**
     * The string resource is resolved on first access only; subclasses may override the title used
     * for the canonical QR scan.
     */
    open val canonicalTotpTitle: String by lazy {
        app.getString(R.string.demo_menu_nav_drawer_totp_generation_canonical)
    }

    var userId: String = ""
        get() {
            // An empty string means not yet loaded. The preference default is also "", so with
            // nothing stored every read goes back to preferences.
            if (field == "") field = getUserId(app)
            return field
        }
        set(value) {
            // Stores and keeps the lowercase form, e.g. setting "Alice" saves and returns "alice".
            field = userId(app, value)
        }

    /**
     * Falls back to the stored user id when the association has no username.
     */
    val username get () = userAssociation.username ?: userId

    fun isBound(): Boolean = sdk.isBoundForUser(userId)

    val boundUsersList: List<String>
        get() {
            return TransmitSDK.getInstance().boundUserIds
        }

    /**
     * Reading this property is what clears all SDK data; it yields Unit and exists only for the
     * side effect.
     */
    val clearAll: Unit
        get() {
            hasActiveSession = false
            sdk.clearAllData()
        }

    /**
     * As with clearAll, merely reading this clears the current user's data and resets the session
     * flag.
     */
    val clearCurrentUser: Unit
        get() {
            hasActiveSession = false
            sdk.clearDataForUser(userId)
        }

    fun clearUser(user: String = userId) {
        sdk.clearDataForUser(user)
        hasActiveSession = false
    }

    /**
     * Each action reports to one of these: bind to bindObserver, authenticate and invoke to
     * authenticationObserver, anonymous to anonymousObserver, TOTP, configuration, device
     * management and approvals to sessionObserver, logout to logoutObserver.
     */
    var  bindObserver = TSLiveData<AuthenticationResult, AuthenticationError>()
    var  authenticationObserver = TSLiveData<AuthenticationResult, AuthenticationError>()
    var  anonymousObserver = TSLiveData<AuthenticationResult, AuthenticationError>()
    var  sessionObserver = TSLiveData<Boolean, AuthenticationError>()
    var  logoutObserver = TSLiveData<Boolean, AuthenticationError>()

    /**
     * Overrides must still set and clear performingOperation, or the busy guard in every action
     * stops working.
     */
    open fun willStartJourneyExecution(clientContext: Map<String, Any>?) { performingOperation = true }
    open fun didEndJourneyExecution() { performingOperation = false }

    // ## Actions

    /**
     * Actions to invoke sdk can be attached to the viewmodel.
     *  Each action follows the same pattern:
     *
     * 0+1: validate inputs
     *
     * 2: Get future from sdk action. ie: sdk.bind
     * 3: add default listener so ui is cleared [defaultListener]
     *
     */

    /* 0: Verify if we should attempt action
     * 1: Build/verify inputs */

    // ## BIND ACTION
    fun bind(
            action: TSJourney = TSAction("bind", ""),
            invokeConfig: InvokeConfig = InvokeConfig()
    ) {
        if (performingOperation) { Timber.w("stopped action. operation already running."); return } /* 0 */
        // The returned map is defaultHostingClientContext itself, not a copy.
        var modifiedContext =  modifyClientContext(this, action, invokeConfig.clientContext) /* 1 */
        this.willStartJourneyExecution(modifiedContext)

        /* 2 */
        sdk.bind(userId, invokeConfig.invokeParams, modifiedContext).apply {
            // defaultHostingClientContext is the same object as modifiedContext here, because
            // modifyClientContext returns it.
            addListener(defaultListener(defaultHostingClientContext, invokeConfig.shouldRemoveUI)) /* 3 */

            // The this@ label is needed because inside apply, this is the SDK future.
            addListener(this@DefaultUIViewModel.bindObserver.withClientContext(modifiedContext))
        }

    }

    // ## AUTHENTICATE ACTION
    fun authenticate(action: TSJourney,
                     invokeConfig: InvokeConfig = InvokeConfig()
    ) {
        if (performingOperation) { Timber.w("stopped action. operation already running."); return } /* 0 */
        var modifiedContext = modifyClientContext(this, action, invokeConfig.clientContext) /* 1 */
        this.willStartJourneyExecution(modifiedContext)

        /* 2 */
        sdk.authenticate(userId, action.journeyId, invokeConfig.invokeParams, modifiedContext).apply {
            addListener(defaultListener(modifiedContext, invokeConfig.shouldRemoveUI)) /* 3 */

            addListener(this@DefaultUIViewModel.authenticationObserver.withClientContext(modifiedContext))
        }
    }

    // ## INVOKE ACTION
    fun invoke(action: TSJourney,
               invokeConfig: InvokeConfig = InvokeConfig()
    ) {
        if (performingOperation) { Timber.w("stopped action. operation already running."); return } /* 0 */
        var modifiedContext =  modifyClientContext(this, action, invokeConfig.clientContext) /* 1 */
        this.willStartJourneyExecution(modifiedContext)

        /* 2 */
        sdk.invokePolicy(action.journeyId, invokeConfig.invokeParams, modifiedContext).apply {
            addListener(defaultListener(modifiedContext, invokeConfig.shouldRemoveUI)) /* 3 */

            addListener(this@DefaultUIViewModel.authenticationObserver.withClientContext(modifiedContext))
        }
    }

    // ## ANONYMOUS ACTION
    fun anonymous(action: TSJourney,
                  invokeConfig: InvokeConfig = InvokeConfig()
    ) {
        if (performingOperation) { Timber.w("stopped action. operation already running."); return } /* 0 */
        var modifiedContext =  modifyClientContext(this, action, invokeConfig.clientContext) /* 1 */
        this.willStartJourneyExecution(modifiedContext)

        /* 2 */
        sdk.invokeAnonymousPolicy(action.journeyId, invokeConfig.invokeParams, modifiedContext).apply {
            addListener(defaultListener(modifiedContext, invokeConfig.shouldRemoveUI)) /* 3 */

            /* 4. if needed: extra listener to handle observation of action. */
            addListener(anonymousObserver.withClientContext(modifiedContext))
        }
    }

    // The canonical totp generator name does not need to be provisioned so will return true if ExecutionType.CANONICAL
    fun totpProvisioned(action: TSJourney): Boolean {
        // For CANONICAL the SDK is never asked. For REGULAR or CHALLENGE the SDK check decides;
        // for example, an unprovisioned REGULAR generator gives false.
        return ((action.executionType != ExecutionType.CANONICAL) && sdk.isTotpProvisionedForUser(userId, action.generatorName)) || (action.executionType == ExecutionType.CANONICAL)
    }

    // ## TOTP ACTION
    fun totp(
            action: TSJourney,
            invokeConfig: InvokeConfig = InvokeConfig()
    ) {
        if (performingOperation) { Timber.w("stopped action. operation already running."); return } /* 0 */
        // Set directly, so willStartJourneyExecution is not called for TOTP, while defaultListener
        // still calls didEndJourneyExecution later.
        performingOperation = true /* manually perform this */

        /* 1 */
        var modifiedContext = modifyClientContext(this, action, invokeConfig.clientContext) /* 1 */
        this.sessionObserver.withClientContext(modifiedContext) /* shared save context for session start and end */
        // Rejects through sessionObserver without any SDK call, so no views are removed and
        // hasActiveSession is left unchanged.
        if (!totpProvisioned(action)) {
            performingOperation = false
            this.sessionObserver.onReject(
                 AuthenticationErrorImpl(AuthenticationErrorCode.TotpNotProvisioned, "")
            )
            return
        }

        /* 2 */
        when(action.executionType) {
            // REGULAR and CHALLENGE differ only in the boolean passed as the second argument.
            ExecutionType.REGULAR -> sdk.startTotpSessionForUser(userId,false, action.generatorName, modifiedContext).apply {
                addListener(sessionObserver)
                addListener(defaultListener(modifiedContext, invokeConfig.shouldRemoveUI))
            }

            ExecutionType.CHALLENGE -> sdk.startTotpSessionForUser(userId, true, action.generatorName, modifiedContext).apply {
                addListener(sessionObserver)
                addListener(defaultListener(modifiedContext, invokeConfig.shouldRemoveUI))
            }

            // CANONICAL first scans a binary QR code; the scanned text is turned into a TOTP
            // request for the current user.
            ExecutionType.CANONICAL -> TSScanQrPromise(null, modifiedContext, canonicalTotpTitle, QrCodeFormat.Binary).addListener(object /* ScanListener */ : ObservableFuture.Listener<InputOrControlResponse<ScanQrCodeInput>, Void> {
                override fun onComplete(v: InputOrControlResponse<ScanQrCodeInput>?) {
                    // Cleared before the TOTP session below starts, so that session runs with
                    // performingOperation already false.
                    performingOperation = false /* clear this from the input screen */
                    // A null response or a missing QR code at any level of the chain goes to the
                    // fallback branch.
                    val string = v?.response?.qrCodeResult?.qrCode
                    if (string != null) {
                        val totpGenerationRequest = sdk.totpGenerationRequestForUserFromCanonicalString(userId, string)
                        sdk.startTotpSessionWithRequest(totpGenerationRequest, modifiedContext).apply {
                            addListener(sessionObserver)
                            addListener(defaultListener(modifiedContext, invokeConfig.shouldRemoveUI))
                        }
                    } else {
                        /* otherwise fallback and clear the UI */
                        val hadActiveSession = hasActiveSession
                        // Calls defaultListener by hand to end the journey and remove the views;
                        // that call sets hasActiveSession to true, so the saved value is put back
                        // on the next line.
                        defaultListener<InputOrControlResponse<ScanQrCodeInput>?>(modifiedContext, invokeConfig.shouldRemoveUI).onComplete(v)
                        hasActiveSession = hadActiveSession
                    }
                }

                // A rejected scan only clears the busy flag; no observer is told and no views are
                // removed.
                override fun onReject(v: Void?) {
                    performingOperation = false /* clear this from the input screen */
                }
            })

            else -> {}
        }

    }

    // ## CONFIGURATION ACTION
    fun configuration(action: TSJourney,
                      invokeConfig: InvokeConfig = InvokeConfig()
    ) {
        if (performingOperation) { Timber.w("stopped action. operation already running."); return } /* 0 */
        // Like totp, this sets the flag directly instead of calling willStartJourneyExecution.
        performingOperation = true /* manually perform since this is a custom usage not uses in [willStartJourneyExecution] */

        val context = modifyClientContext(this, action, invokeConfig.clientContext) /* 1 */
        sdk.startAuthenticationConfiguration(context).apply { /* 2 */
            addListener(defaultListener(context, invokeConfig.shouldRemoveUI)) /* 3 */
            addListener(this@DefaultUIViewModel.sessionObserver.withClientContext(context)) /* 4 */
        }
    }

    // ## DEVICE MANAGEMENT ACTION
    fun deviceManagement(action: TSJourney,
                         invokeConfig: InvokeConfig = InvokeConfig()
    ) {
        if (performingOperation) { Timber.w("stopped action. operation already running."); return } /* 0 */
        // Follows the same busy-flag and listener pattern as configuration.
        performingOperation = true /* manually perform since this is a custom usage not uses in [willStartJourneyExecution] */

        val context = modifyClientContext(this, action, invokeConfig.clientContext) /* 1 */
        sdk.startDeviceManagementSession(context).apply { /* 2 */
            addListener(defaultListener(context, invokeConfig.shouldRemoveUI)) /* 3 */
            addListener(this@DefaultUIViewModel.sessionObserver.withClientContext(context)) /* 4 */
        }
    }

    // Refreshes a running approval, or starts an approvals session from a pushed request or the current session
    fun approval(
            payload: MobileApprovePushRequestPayload?,
            action: TSJourney = TSAction("approval", invocationType = TSInvocationType.SESSION),
            invokeConfig: InvokeConfig = InvokeConfig(),
            shouldShouldViewIsNoApprovals: Boolean = true,
            activity: AppCompatActivity? = null) {

        // Instead of starting a second approval, an approval screen that is already open is asked
        // to refresh.
        if (performingOperation) {
            Timber.w("stopped action. operation already running.")
            approvalUpdated(activity)
            return
        }

        performingOperation = true

        val context = modifyClientContext(this, action, invokeConfig.clientContext)
        // when false, the context is marked to skip the UI; when true, a mark left by an earlier
        // approval in the shared context is removed
        if (!shouldShouldViewIsNoApprovals) {
            context.modify("ts_skip_ui")
        } else context.containsAndRemove("ts_skip_ui")

        // A payload is used directly only when no session is believed active; with a payload and
        // an active session, the current-session path runs and keeps the payload for its fallback.
        val usePushedRequest = payload != null && !hasActiveSession
        val future = if (usePushedRequest)
        // Attempt to approve by approving a pushed event
            sdk.startApprovalsSessionForPushedRequest(payload, context)
        else
        // else use the current session, falling back to a pushed request when it is rejected
            sdk.startApprovalsSessionForCurrentSession(context).apply {
                addListener(object : ObservableFuture.Listener<Boolean, AuthenticationError> {
                    // On success this one listener forwards to both defaultListener and
                    // sessionObserver.
                    override fun onComplete(r: Boolean) {
                        defaultListener<Boolean>(context, invokeConfig.shouldRemoveUI).onComplete(r)
                        sessionObserver.withClientContext(context).onComplete(r)
                    }

                    override fun onReject(e: AuthenticationError) {
                        Timber.w("onReject: Failed to approve with current session. code: ${e.errorCode}")
                        when (e.errorCode) {
                            // For these two codes, the attempt is retried as a pushed request. The
                            // payload argument is used if present, otherwise one is built from
                            // userId. The first future's defaultListener is not called, so the
                            // journey ends only when the retry reports.
                            AuthenticationErrorCode.SessionRequired, AuthenticationErrorCode.AppImplementation -> {
                                val newPayload = payload ?: run {
                                    Timber.i("onReject: Creating approval payload with userId")
                                    MobileApprovePushRequestPayload.createWithUserId(userId)
                                }
                                sdk.startApprovalsSessionForPushedRequest(newPayload, context).apply {
                                    addListener(defaultListener(context, invokeConfig.shouldRemoveUI))
                                    addListener(sessionObserver.withClientContext(context))
                                }
                            }
                            else -> {
                                // Any other error is forwarded as a normal rejection, which ends
                                // the journey and updates the session flag.
                                defaultListener<Boolean>(context, invokeConfig.shouldRemoveUI).onReject(e)
                                sessionObserver.withClientContext(context).onReject(e)
                            }
                        }
                    }
                })
            }

        // The current-session future reports through its own listener above, so only the
        // pushed-request future gets these listeners here.
        if (usePushedRequest) {
            future.addListener(defaultListener(context, invokeConfig.shouldRemoveUI))
            future.addListener(sessionObserver.withClientContext(context))
        }
    }

    /**
     * Passes a null payload, so approval always takes the current-session path.
     */
    fun approvalWithSession(
            action: TSJourney = TSAction("approval", invocationType = TSInvocationType.SESSION),
            invokeConfig: InvokeConfig = InvokeConfig(),
            shouldShouldViewIsNoApprovals: Boolean = true,
            activity: AppCompatActivity? = null) {
        approval(null, action, invokeConfig, shouldShouldViewIsNoApprovals, activity)
    }

    /**
     * Uses TSAction("approval") without the SESSION invocation type that the session variant
     * defaults to.
     */
    fun approvalWithPush(
            payload: MobileApprovePushRequestPayload,
            invokeConfig: InvokeConfig = InvokeConfig(),
            shouldShouldViewIsNoApprovals: Boolean = true,
            activity: AppCompatActivity? = null) {
        approval(payload, TSAction("approval"), invokeConfig, shouldShouldViewIsNoApprovals, activity)
    }

    /**
     * Only the first TSFragment whose viewModel is an ApprovalViewModel is refreshed; any
     * other screen stays as it is. A null activity does nothing.
     */
    private fun approvalUpdated(activity: AppCompatActivity?) {
        // The return inside let leaves approvalUpdated, not only the loop; when no fragment
        // matches, nothing happens.
        activity?.supportFragmentManager?.fragments?.forEach {
            val fragment = it as? TSFragment<*>
            (fragment?.viewModel as? ApprovalViewModel)?.let {
                Timber.i("approvalWithExistingApproval: Found existing approval")
                it.requestRefresh()
                return // stop at the first matching fragment
            }
        }
    }

    // ## LOGOUT ACTION
    fun logout(action: TSJourney,
               invokeConfig: InvokeConfig = InvokeConfig()
    ) {
        // Logout neither checks nor sets performingOperation, so it runs even while another
        // journey is in progress.
        val context = modifyClientContext(this, action, invokeConfig.clientContext) /* 1 */
        sdk.logout().apply {
            addListener(logoutObserver.withClientContext(context))  /* 4 */
            addListener(object : ObservableFuture.Listener<Boolean, AuthenticationError> {
                override fun onComplete(value: Boolean?) {
                    // Any successful logout marks the session as ended.
                    hasActiveSession = false
                }

                override fun onReject(e: AuthenticationError) {
                    // Only these two codes are taken to mean that no session remains; any other
                    // error leaves hasActiveSession as it was.
                    when(e.errorCode) {
                        AuthenticationErrorCode.SessionRequired, AuthenticationErrorCode.ControlFlowExpired -> {
                            hasActiveSession = false
                        }
                        else -> Timber.d("defaultListener#onReject still has an active session")
                    }
                }
            })
        }
    }

    // ends the journey, tracks the session state and optionally removes the shown views
    protected fun <V>defaultListener(clientContext: Map<String, Any>, shouldRemoveUI: Boolean) : ObservableFuture.Listener<V, AuthenticationError>
        = object : ObservableFuture.Listener<V, AuthenticationError> {
            // Every successful journey, including bind and TOTP, marks a session as active.
            override fun onComplete(v: V) {
                didEndJourneyExecution()
                hasActiveSession = true
                Timber.d("defaultListener#onComplete still has an active session")
                if (shouldRemoveUI) {
                    DefaultUIHandlerHostingContext.removeViews(clientContext)
                }
            }

            override fun onReject(e: AuthenticationError) {
                didEndJourneyExecution()
                // Same rule as logout: only SessionRequired and ControlFlowExpired clear the
                // session flag.
                when(e.errorCode) {
                    AuthenticationErrorCode.SessionRequired, AuthenticationErrorCode.ControlFlowExpired -> {
                        hasActiveSession = false
                    }
                    else -> Timber.d("defaultListener#onReject still has an active session")
                }
                if (shouldRemoveUI) {
                    DefaultUIHandlerHostingContext.removeViews(clientContext)
                }
            }
        }

    /**
     * Merges and then overwrites ts_action, so a caller-supplied ts_action is replaced. For
     * example, calling with {"a":1} and then {"b":2} leaves the map holding a, b and the second
     * action.
     */
    protected fun modifyClientContext(vm: DefaultUIViewModel, action: TSJourney, clientContext: Map<String, Any>? = null): MutableMap<String, Any> {
        // merge the given context into the hosting context
        clientContext?.let { vm.defaultHostingClientContext.putAll(it) }
        vm.defaultHostingClientContext[CLIENT_CONTEXT_ACTION] = action
        return vm.defaultHostingClientContext
    }

    companion object {
        /**
         * Key under which modifyClientContext stores the current journey; getTsJourney and
         * getTsAction read it back.
         */
        const val CLIENT_CONTEXT_ACTION = "ts_action"
        protected const val ARG_USERNAME = "ts_username"

        // whether the sdk is assumed to hold an active session
        var hasActiveSession: Boolean = false

        fun instance(fragment: Fragment, clientContext: MutableMap<String, Any>): DefaultUIViewModel {
            // Resolves the fragment's appActivity, so the fragment receives the view model scoped
            // to that activity.
            return instance(fragment.appActivity, clientContext)
        }

        fun instance(activity: AppCompatActivity, clientContext: MutableMap<String, Any>): DefaultUIViewModel {
            // Scoped to the activity, so its fragments asking through instance get the same
            // object.
            val vm = ViewModelProviders.of(activity).get(DefaultUIViewModel::class.java)
            // Existing entries overwrite the caller's entries with the same key before the swap.
            // For example, a caller map {"x":1} with a view model map {"x":2} ends as {"x":2}, and
            // later actions then write into the caller's map.
            clientContext.putAll(vm.defaultHostingClientContext)
            vm.defaultHostingClientContext = clientContext
            return vm
        }

        // shared preference read/write
        fun getUserId(app: Application): String {
            // getString returns the "" default when nothing is stored, so the !! does not fire for
            // a missing key.
            return app.getTransmitPreferences().getString(ARG_USERNAME, "")!!
        }
        fun userId(app: Application, user: String): String {
            // toLowerCase uses the device's default locale, and the same lowercased value is both
            // saved and returned.
            app.getTransmitPreferencesEditor().putString(ARG_USERNAME, user.toLowerCase()).apply()
            return user.toLowerCase()
        }

        fun Map<String, Any>?.getTsJourney(): TSJourney? {
            // Null for a null map, a missing key or a value that is not a TSJourney.
            return this?.get(CLIENT_CONTEXT_ACTION) as? TSJourney
        }

        fun Map<String, Any>?.getTsAction(): TSAction? {
            // Narrower than getTsJourney: a journey stored under the key that is not a TSAction
            // also gives null.
            return this?.get(CLIENT_CONTEXT_ACTION) as? TSAction
        }
    }
}
