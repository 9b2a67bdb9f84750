package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorRecovery

/**
 * The object which represents authentication error where some recovery options are provided back.
 */
public data class TSDAuthenticationError(
  override var title: String,
  override var introductions: String,
  public val error: AuthenticationError,
  public val recoveries: Map<AuthenticationErrorRecovery, String?>
) : TSDItemExpanded
