/*
 * Extension properties give any OtpAuthenticatorViewModel its selected channel and, for
 * TSOtpViewModel only, its channel-to-targets map.
 */
@file:JvmName("TSOtpViewModelKt")

package com.ts.sdk.ui.controlflow.session.authenticator.otp

import com.ts.mobile.sdk.OtpChannel
import com.ts.mobile.sdk.OtpTarget
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel

val OtpAuthenticatorViewModel.findChannel: OtpChannel?
    get() = selectedTarget?.target?.channel

val OtpAuthenticatorViewModel.availableTargetsMap: Map<OtpChannel, List<OtpTarget>>?
    get() = if (this is TSOtpViewModel<*>) availableTargetsMutableMap else null
