/*
 * Finds the title, icon, status and divider views of one authenticator row and colours them from
 * UIStyles held by the adapter. The four open style properties read the adapter field lazily, so
 * that field must be set before applyStyleBundle first runs. Subclasses override those properties
 * to swap in other palettes while the colouring logic here stays the same.
 */
package com.ts.sdk.ui.views

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ts.mobile.sdk.UIStyle
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.setImageTintList
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.lineColorHex
import com.ts.sdk.ui.views.styles.tintColorHex

/** Default view holder to use in conjunction with this RecyclerView widget. */
open class AuthenticatorViewHolder<DataHolder>(parent: ViewGroup) :
  ViewHolderWithStyleBundle<RegistrableAuthenticatorsRecyclerAdapter<*>>(
    parent,
    R.layout.ts_view_authenticators_item
  ) {
  /**
   * Reading this before it is assigned throws UninitializedPropertyAccessException, so it must be
   * set before any style property is first read.
   */
  lateinit var adapter: RegistrableAuthenticatorsRecyclerAdapter<*>

  val ivIcon: ImageView = itemView.findViewById(R.id.ts_approval_location_icon)
  val tvTitle: TextView = itemView.findViewById(R.id.ts_item_tv_title)
  val ivStatus: ImageView = itemView.findViewById(R.id.ts_item_iv_status)

  /**
   * Each style is resolved on first access and then cached, so assigning a different adapter later
   * does not change it.
   */
  open val rowStyle: UIStyle by lazy { adapter.rowStyle }
  open val titleStyle: UIStyle by lazy { adapter.titleStyle }
  open val descriptionStyle: UIStyle by lazy { adapter.descriptionStyle }
  open val iconStyle: UIStyle by lazy { adapter.iconStyle }

  private val viewAuthItemDivider =
    itemView.findViewById<TextView>(R.id.ts_auth_item_divider)

  /**
   * The whole row view serves as the background, so the row colour fills the entire item.
   */
  val cvBg: View
    get() = itemView

  /**
   * The styles come from the adapter field through the lazy properties, not from this parameter.
   */
  override fun applyStyleBundle(adapter: RegistrableAuthenticatorsRecyclerAdapter<*>) {
    tvTitle.setTextColor(titleStyle.tintColorHex)
    ivIcon.setImageTintList(iconStyle.tintColorHex)

    cvBg.setBackgroundColor(rowStyle.backgroundColorHex)
    viewAuthItemDivider.setBackgroundColor(rowStyle.lineColorHex)
  }
}
