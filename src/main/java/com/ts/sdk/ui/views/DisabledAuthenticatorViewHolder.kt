package com.ts.sdk.ui.views

import android.view.ViewGroup

/** [AuthenticatorViewHolder] which will apply some disabled styling and be non-clickable. */
open class DisabledAuthenticatorViewHolder<DataHolder>(parent: ViewGroup) :
  AuthenticatorViewHolder<DataHolder>(parent) {

  override val titleStyle by lazy { adapter.titleDisabledStyle }
  override val iconStyle by lazy { adapter.iconDisabledStyle }
  override val rowStyle by lazy { adapter.rowDisabledStyle }

  /**
   * Disabled rows ignore clicks, and clearing the foreground removes any touch feedback drawn over
   * the row.
   */
  init {
    cvBg.isClickable = false
    cvBg.foreground = null
  }
}
