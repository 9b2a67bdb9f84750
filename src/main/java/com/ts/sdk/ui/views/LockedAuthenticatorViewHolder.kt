package com.ts.sdk.ui.views

import android.view.View
import android.view.ViewGroup

/**
 * View holder for a locked authenticator.
 */
open class LockedAuthenticatorViewHolder<DataHolder>(
  parent: ViewGroup
) : AuthenticatorViewHolder<DataHolder>(parent) {
  /**
   * Lazy, so the adapter is read on first use rather than during construction.
   */
  override val titleStyle by lazy { adapter.titleDisabledStyle }
  override val iconStyle by lazy { adapter.iconDisabledStyle }
  override val rowStyle by lazy { adapter.rowLockedStyle }

  /**
   * Locked rows show the status icon and give no press feedback.
   */
  init {
    // Ensure card is not clickable when locked
    cvBg.isClickable = false
    ivStatus.visibility = View.VISIBLE
    cvBg.foreground = null
  }
}
