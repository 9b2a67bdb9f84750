/*
 * Turns scanned QR payloads into enrollment, online ticket login or offline TOTP login, and starts
 * the SDK. Raw scans are first Base64-decoded, falling back to the raw text, then classified by
 * getQrScheme and routed to enroll, onlineQrLogin or offlineQrLogin. Codes that are not recognised
 * reach the caller's onError callback. Enrollment and initialize attach initSDKObserver to the SDK
 * init result, and the companion's instance factories merge a caller's client context into the
 * shared hosting context that the login flows pass on.
 */
package com.ts.exampleapp.arch

import android.app.Application

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.zalrivia.eac.R
import com.zalrivia.eac.customs.OFFLINE_LOGIN
import com.zalrivia.eac.customs.QR_LOGIN
import com.zalrivia.eac.customs.TransmitInit
import com.zalrivia.eac.customs.AuthClientUIHandler
import com.zalrivia.eac.enroll.ConnectionUrl
import com.ts.common.internal.core.encryption.pre18.Base64
import com.ts.exampleapp.arch.QrScheme.ENROLL
import com.ts.exampleapp.arch.QrScheme.INVALID
import com.ts.exampleapp.arch.QrScheme.OFFLINE_QR_LOGIN
import com.ts.exampleapp.arch.QrScheme.ONLINE_QR_LOGIN
import com.ts.mobile.sdk.AuthenticationError
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.utils.getRunningActivity
import com.ts.sdk.ui.base.utils.modify
import com.ts.sdk.ui.uihandler.DefaultUIHandlerFragmentTransactionListener
import com.ts.sdk.ui.uihandler.TSLiveData
import com.ts.sharedui.arch.DefaultUIViewModel
import com.ts.sharedui.arch.InvokeConfig
import com.ts.sharedui.provision.ActionKeys
import com.ts.sharedui.provision.ExecutionType
import com.ts.sharedui.provision.ProvisionJsonData
import com.ts.sharedui.provision.TSAction
import com.ts.sharedui.provision.TSInvocationType
import com.ts.sharedui.provision.TSProvision

import java.net.URLDecoder
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONObject

import timber.log.Timber

class EACViewModel(app: Application) : DefaultUIViewModel(app) {

    companion object {
        /**
         * Group 1 captures the version digits and group 2 the ticket payload; matching uses find,
         * so the pattern may occur anywhere in the scanned text.
         */
        const val ONLINE_TICKET_LOGIN_REGULAR_EXPRESSION =
            "tseac://v(\\d+):qrticket:(.+)"
        const val OFFLINE_LOGIN_REGULAR_EXPRESSION =
            "tseac:v(\\d+):oflqr:(.+)"
        const val KEY_QR_LOGIN_PARAM = "login_url"
        const val PROVISIONING_URL = "provisioning_url"
        const val PROVISION_POLICY_ID = "provision_policy_id"
        const val DEFAULT_CONFIG_MENU_LOGIN_POLICY = "config_menu_login"
        const val QR_LOGIN_POLICY_DEFAULT = "ticket_auth"
        const val OFFLINE_LOGON_DEFAULT_GENERATOR = "offlineLogon"
        const val DEFAULT_TOTP_GENERATOR = "default"

        /**
         * Resolves the hosting activity so the fragment gets the same activity-scoped view model.
         */
        fun instance(fragment: Fragment, clientContext: MutableMap<String, Any>): EACViewModel =
            instance(with(TSFragment) { fragment.appActivity }, clientContext)

        fun instance(activity: AppCompatActivity, clientContext: MutableMap<String, Any>): EACViewModel =
            ViewModelProviders.of(activity).get(EACViewModel::class.java).apply {
                // The caller's map takes every existing default entry, overwriting its own keys on
                // collision, and then becomes the default. For example, default {a:1} and caller
                // {a:2, b:3} leave the caller's map as {a:1, b:3}.
                clientContext.putAll(defaultHostingClientContext)
                defaultHostingClientContext = clientContext
            }
    }

    /**
     * Backing cache for provision; it stays null until the first read.
     */
    private var _provision: TSProvision? = null

    // Returns the cached provision; when deltas exist the cache is refreshed for the next access.
    override val provision: TSProvision
        get() = _provision
            ?.also { if (ProvisionJsonData.hasDeltas(app)) _provision = ProvisionJsonData.fetchProvision(app) }
            ?: ProvisionJsonData.fetchProvision(app)!!
                .also { _provision = it }

    /**
     * Receives SDK init results; each listener is bound to the client context given when it was
     * attached.
     */
    val initSDKObserver = TSLiveData<Boolean, AuthenticationError>()

    /**
     * Accepts only the two login schemes; an enrollment code is rejected here. The activity
     * indicator is requested before the code is even decoded.
     */
    fun qrCodeAcquiredForBound(base64Qr: String, onError: (Throwable) -> Unit) {
        getRunningActivity()
            ?.let { it as? DefaultUIHandlerFragmentTransactionListener }
            ?.requestActivityIndicator(true, null)
        val qr = decodeQrResponse(base64Qr)
        Timber.d("qrCodeAcquired() qr: %s", qr)
        when {
            getQrScheme(qr) == ONLINE_QR_LOGIN -> onlineQrLogin(qr)
            getQrScheme(qr) == OFFLINE_QR_LOGIN -> offlineQrLogin(qr, onError)
            else -> onError.invoke(Throwable(app.getString(R.string.enroll_wrong_qr)))
        }

    }


    /**
     * Accepts only enrollment codes; login codes are reported as wrong QR.
     */
    fun qrCodeAcquired(scannedQR: String, onError: (Throwable) -> Unit) {
        val qr = decodeQrResponse(scannedQR)
        Timber.d("qrCodeAcquired() qr: %s", qr)
        when {
            getQrScheme(qr) == ENROLL -> enroll(qr, onError)
            else -> onError.invoke(Throwable(app.getString(R.string.enroll_wrong_qr)))
        }
    }

    /**
     * Returns the UTF-8 text of the Base64 payload. If decoding throws, the input is returned
     * unchanged, so plain-text codes still work. For example, "dGVzdA==" yields "test".
     */
    fun decodeQrResponse(rawQr: String): String {
        var parsedQr: String
        try {
            val decodedBytes = Base64.decode(rawQr, Base64.DEFAULT)
            parsedQr = String(decodedBytes, charset("UTF-8"))
        } catch (e: Exception) {
            Timber.w(e, "decodeQrResponse: failed to parse raw QR. value: %s", rawQr)
            parsedQr = rawQr
        }
        return parsedQr
    }

    /**
     * The order of checks decides ties: a code matching the offline pattern is never treated as
     * online or enrollment.
     */
    fun getQrScheme(qrCode: String):QrScheme{
         if (validateInputPattern(qrCode, OFFLINE_LOGIN_REGULAR_EXPRESSION)) {
            return OFFLINE_QR_LOGIN
        }
        else if(validateInputPattern(qrCode, ONLINE_TICKET_LOGIN_REGULAR_EXPRESSION)) {
             return ONLINE_QR_LOGIN
         }else if (ConnectionUrl.validateQrScheme(qrCode)) {
            return ENROLL
        }
        else
            return INVALID
    }


    fun initialize(clientContext: Map<String, Any>?, cn: ConnectionUrl? = null) {
        // Falls back to the default SDK init when there is no connection URL or its init yields nothing
        (cn?.let { con -> TransmitInit.init(app, con) } ?: TransmitInit.init(app))
            ?.addListener(initSDKObserver.withClientContext(clientContext))
    }


    /**
     * ConnectionUrl.create returning null means the code is not a usable enrollment URL, which
     * leads to the error branch.
     */
    private fun enroll(qr: String, onError: (Throwable) -> Unit) {
        ConnectionUrl.create(qr)
            ?.let { cn ->
                getRunningActivity()
                    ?.let { it as? DefaultUIHandlerFragmentTransactionListener }
                    ?.requestActivityIndicator(true, null)
                // Builds the context for the init action, adding the policy from the connection
                // URL and the URL-decoded QR wrapped in a JSON object under provisioning_url.
                val clientContext = modifyClientContext(this, TSAction("init"))
                clientContext.modify(PROVISION_POLICY_ID, cn.policy)
                clientContext.modify(PROVISIONING_URL, JSONObject().apply {
                    put(
                        PROVISIONING_URL,
                        URLDecoder.decode(qr, "utf-8")
                    )
                })
                TransmitInit.init(app, cn)
                    .addListener(initSDKObserver.withClientContext(clientContext))

            } ?: run {
            Timber.i("enroll: failed qr scheme. %s", qr)
            onError.invoke(Throwable(app.getString(R.string.enroll_wrong_qr)))
        }


    }

    private fun offlineQrLogin(qr: String, onError: (Throwable) -> Unit) {
       val offlineTotpValue=getOfflineTotpChallenge(qr)

        offlineTotpValue
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                // Stored before totp runs so the UI handler can read the challenge during the TOTP
                // flow.
                AuthClientUIHandler.offlineTotpChallenge = it
                totp(
                    userAssociation.findAction(ActionKeys.OFFLINE_LOGIN)
                        ?: TSAction(
                            ActionKeys.OFFLINE_LOGIN,
                            null,
                            TSInvocationType.TOTP,
                            ExecutionType.CHALLENGE,
                            OFFLINE_LOGON_DEFAULT_GENERATOR
                        )
                )
                // Leaves after a successful start; a null or empty challenge falls through to the
                // error below.
                return
            }
        Timber.i("offlineQrLogin: failed qr scheme. %s", qr)
        onError.invoke(Throwable(app.getString(R.string.enroll_wrong_qr)))

    }

     /**
      * Compiles the expression on each call. find accepts a match anywhere in qrCode, not only a
      * whole-string match.
      */
     fun validateInputPattern(qrCode: String, expression: String): Boolean {
        val pattern: Pattern = Pattern.compile(expression)
        val matcher: Matcher = pattern.matcher(qrCode)
        return matcher.find()
    }

    /**
     * Returns group 2 of the first match, or null if there is none; the loop body returns on its
     * first pass. For example, "tseac:v1:oflqr:ABC" gives "ABC".
     */
    fun getOfflineTotpChallenge(qrCode: String):String? {
        val pattern = Pattern.compile(OFFLINE_LOGIN_REGULAR_EXPRESSION)
        val matcher = pattern.matcher(qrCode)
        while (matcher.find()) {
            return matcher.group(2)
        }
        return  null
    }

    /**
     * Passes the full QR text under login_url in the per-call context. When the user has no QR
     * login action, a default one using the ticket_auth policy is used.
     */
    private fun onlineQrLogin(qr: String) {
        val clientContext = JSONObject()
        clientContext.put(KEY_QR_LOGIN_PARAM, qr)
        authenticate(
            userAssociation.findAction(ActionKeys.QR_LOGIN)
                ?: TSAction(
                    ActionKeys.QR_LOGIN,
                    QR_LOGIN_POLICY_DEFAULT,
                    TSInvocationType.AUTHENTICATE,
                    ExecutionType.REGULAR,
                    OFFLINE_LOGON_DEFAULT_GENERATOR
                ),
            InvokeConfig(defaultHostingClientContext, clientContext, true)
        )

    }
}
