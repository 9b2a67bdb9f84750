package com.ts.sdk.ui.views

import android.graphics.Typeface
import android.view.ViewGroup

/** Default view holder to use in conjunction with this RecyclerView widget. */
open class BoldAuthenticatorViewHolder<DataHolder>(parent: ViewGroup) :
  AuthenticatorViewHolder<DataHolder>(parent) {

  /**
   * Highlighted variants replace the base styles; still lazy, so the adapter is read only after it
   * is assigned.
   */
  override val titleStyle by lazy { adapter.titleHighlightedStyle }
  override val iconStyle by lazy { adapter.iconHighlightedStyle }
  override val rowStyle by lazy { adapter.rowHighlightedStyle }

  init {
    tvTitle.typeface = Typeface.DEFAULT_BOLD
  }
}
