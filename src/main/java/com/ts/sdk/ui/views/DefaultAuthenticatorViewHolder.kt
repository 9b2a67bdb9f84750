package com.ts.sdk.ui.views

import android.view.ViewGroup

/** Default view holder to use in conjunction with this RecyclerView widget. */
open class DefaultAuthenticatorViewHolder<DataHolder>(parent: ViewGroup) :
  BoldAuthenticatorViewHolder<DataHolder>(parent)
