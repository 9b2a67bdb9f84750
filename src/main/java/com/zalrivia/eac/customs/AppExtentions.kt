/*
 * Turns SDK authentication errors into user-facing text and shows them in red, centered snackbars.
 * generateError picks a detail string by error code and formats it into a prefix chosen by the
 * caller. createSnackbarError builds the snackbar from that text without showing it, and
 * showSnackbarError adds the show call. sessionErrorMessage only logs and yields one general
 * message, and the file also adds three action key strings on ActionKeys.
 */
package com.zalrivia.eac.customs

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.widget.TextViewCompat
import com.google.android.material.snackbar.Snackbar
import com.zalrivia.eac.R
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.sdk.ui.base.utils.getColorHex
import com.ts.sharedui.provision.ActionKeys
import timber.log.Timber

/**
 * Logs the code, the message, the data ("{}" when it is null) and the client context. It then
 * returns the general action error string for every error, so the result is never null despite the
 * nullable return type.
 */
@StringRes
fun sessionErrorMessage(error: AuthenticationError, clientContext: Map<String, Any?>?): Int? {
    Timber.e("sessionErrorMessage() code: ${error.errorCode}. message: ${error.message}. data: ${error.data ?: "{}"} cc: $clientContext")
    return R.string.sa_action_error_general
}

/**
 * The detail string is passed as the only format argument of prefix, so prefix needs a placeholder
 * for it to appear. For example, AuthenticatorLocked yields the prefix text with the lock message
 * filled in, and any code not listed falls to the generic message.
 */
fun AuthenticationError.generateError(context: Context, @StringRes prefix: Int): String {
    val errorString = when (errorCode) {
        AuthenticationErrorCode.AllAuthenticatorsLocked,
        AuthenticationErrorCode.AuthenticatorLocked -> R.string.sa_error_lock
        AuthenticationErrorCode.SessionRequired,
        AuthenticationErrorCode.ControlFlowExpired -> R.string.sa_error_control_flow_expired
        AuthenticationErrorCode.Communication -> R.string.sa_error_connection
        AuthenticationErrorCode.InvalidInput -> R.string.sa_error_invalid_input
        AuthenticationErrorCode.PolicyRejection -> R.string.sa_error_policy_rejection
        AuthenticationErrorCode.DeviceNotFound -> R.string.sa_error_device_not_found
        AuthenticationErrorCode.ApprovalWrongState -> R.string.sa_error_approval_wrong
        AuthenticationErrorCode.ApprovalExpired -> R.string.sa_error_approval_expired
        AuthenticationErrorCode.ApprovalDenied -> R.string.sa_error_approval_denied
        AuthenticationErrorCode.AuthenticatorExternalConfigError -> R.string.sa_error_external_config
        AuthenticationErrorCode.InvalidDeviceBinding -> R.string.sa_error_bind_invalid
        AuthenticationErrorCode.NoRegisteredAuthenticator -> R.string.sa_error_authenticator_not_registered
        AuthenticationErrorCode.RegisteredSecretAlreadyInHistory -> R.string.sa_error_secret_in_history
        AuthenticationErrorCode.AuthenticatorInvalidated -> R.string.sa_error_authenticator_invalidated
        AuthenticationErrorCode.TotpNotProvisioned -> R.string.sa_error_totp_unavailable
        else -> R.string.sa_error_else
    }
    return context.getString(prefix, context.getString(errorString))
}

/**
 * The snackbar is returned after being shown so callers can still dismiss it or keep a reference.
 */
fun showSnackbarError(error: AuthenticationError, bg: View, @StringRes prefix: Int): Snackbar {
    val snackbar = error.createSnackbarError(bg, prefix)
    snackbar.show()

    return snackbar
}

/**
 * The anchor view's context resolves both the strings and the background color, and the snackbar
 * is returned unshown so the caller decides when to display it.
 */
fun AuthenticationError.createSnackbarError(bg: View, @StringRes prefix: Int): Snackbar {
    val context = bg.context
    val snackbar = Snackbar.make(bg, generateError(context, prefix), Snackbar.LENGTH_LONG)

    snackbar.view.setBackgroundColor(context.getColorHex(R.color.eac_red_opacity))
    val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
    TextViewCompat.setTextAppearance(textView, R.style.AppTheme_Error_Snackbar)
    textView.gravity = Gravity.CENTER

    return snackbar
}

/**
 * Each getter returns a fixed literal on every read rather than storing a value.
 */
val ActionKeys.SETTINGS: String get() = "config"
val ActionKeys.QR_LOGIN: String get() = "qr_login"
val ActionKeys.OFFLINE_LOGIN: String get() = "offline_logon"
