/*
 * Runs device biometrics as an authenticator session with no UI of its own. startSession parses
 * the description into an authenticator through a lazily built view model bound to this session,
 * and promiseInput then answers at once with that authenticator's title and introductions plus
 * prompt and cancel texts from resources. Errors map to recoveries: external configuration errors
 * fail, internal and invalidated errors go to an error promise, and others complete with the
 * recovery findRecovery picks for RetryAuthenticator, or fall back to an error promise when it
 * picks none. startSession must run before promiseInput, since the authenticator is only set
 * there.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.db

import android.os.Handler
import android.os.Looper

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.mobile.sdk.DeviceBiometricsInput
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorSession
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorViewModel
import com.ts.sdk.ui.base.mvvm.app
import com.ts.sdk.ui.base.utils.findRecovery
import com.ts.sdk.ui.base.utils.parseAuthenticatorSession
import com.ts.sdk.ui.base.utils.parseError
import com.ts.sdk.ui.controlflow.promise.ae.TSTSAuthenticatorErrorPromise
import com.ts.sdk.ui.uihandler.TSDAuthenticatorSession

class TSDeviceBiometricsSession : TSAuthenticatorSession<DeviceBiometricsInput>(null, null) {

  /**
   * Set only in startSession; promiseInput reads it, so calling promiseInput first throws for an
   * uninitialized lateinit property.
   */
  private lateinit var authenticator: TSDAuthenticatorSession<AuthenticatorDescription>

  override fun startSession(
      description: AuthenticatorDescription,
      mode: AuthenticatorSessionMode,
      actionContext: PolicyAction?,
      clientContext: MutableMap<String, Any>?
  ) {
    super.startSession(description, mode, actionContext, clientContext)

    authenticator = description.parseAuthenticatorSession(viewModelMock, description)
  }

  /**
   * Built on first use: the anonymous view model gets this session and is started once, then
   * reused for parsing the session and errors.
   */
  private val viewModelMock: TSAuthenticatorViewModel<*, *> by lazy {
    val viewModel = object : TSAuthenticatorViewModel<DeviceBiometricsInput, TSDeviceBiometricsSession>() {}
    viewModel.session = this
    viewModel.onStart()
    viewModel
  }

  init {
    // This session has no UI of its own.
    shouldShowUI = false
  }

  override fun promiseRecoveryForError(
      error: AuthenticationError,
      validRecoveries: List<AuthenticationErrorRecovery>,
      defaultRecovery: AuthenticationErrorRecovery
  ): PromiseFuture<*, *>? {

    val promise = PromiseFuture<Any?, Void?>()

    when (error.errorCode) {
      AuthenticationErrorCode.AuthenticatorExternalConfigError -> {
        // Fail the journey on external configuration errors.
        promise.complete(AuthenticationErrorRecovery.Fail)
        return promise
      }
      AuthenticationErrorCode.Internal -> {
        return TSTSAuthenticatorErrorPromise(viewModelMock.parseError(error, validRecoveries), this)
      }
      AuthenticationErrorCode.AuthenticatorInvalidated -> {
        return TSTSAuthenticatorErrorPromise(viewModelMock.parseError(error, validRecoveries), this)
      }
      else -> {}
    }

    // Handle recovery
    val requestedRecovery = AuthenticationErrorRecovery.RetryAuthenticator.findRecovery(
        validRecoveries,
        defaultRecovery)

    if (requestedRecovery != null) {
      // Completion is posted to the calling thread's looper, so the promise is returned before it
      // completes; a calling thread without a looper makes the !! throw.
      Handler(Looper.myLooper()!!)
          .post { promise.complete(requestedRecovery) }
      return promise
    }

    return TSTSAuthenticatorErrorPromise(viewModelMock.parseError(error, validRecoveries), this)
  }

  override fun promiseInput(): PromiseFuture<InputOrControlResponse<DeviceBiometricsInput>, Void>
  {
    val future = PromiseFuture<InputOrControlResponse<DeviceBiometricsInput>, Void>()
    // Kept in promisePositive before completing, so the session holds the same future it hands
    // back.
    promisePositive = future

    // Complete the input right away with the biometric prompt texts.
    future.complete(
        InputOrControlResponse.createInputResponse<DeviceBiometricsInput>(
            DeviceBiometricsInput.createFull(
                authenticator.title,
                authenticator.introductions,
              app.getString(R.string.ts_authenticator_device_biometrics_prompt),
                app.getString(R.string.ts_authenticator_device_biometrics_cancel_cta))))

    return future;
  }
}
