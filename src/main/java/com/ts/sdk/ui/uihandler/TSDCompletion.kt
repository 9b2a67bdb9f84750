/*
 * Bundles a chosen item with its content string and an optional authentication error.
 */
package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AuthenticationError

data class TSDCompletion<Item>(val item: Item, val content: String, val error: AuthenticationError?)
