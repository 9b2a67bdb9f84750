/*
 * Spacer row that inflates the separator layout and keeps the AccountVH colours.
 */
package com.ts.sdk.ui.quickstart.form.account

import android.view.ViewGroup
import com.ts.sdk.ui.R

class AccountSeparatorVH(parent: ViewGroup) : AccountVH(parent, R.layout.ts_qs_session_form_account_item_space)
