/*
 * A titled authenticator choice with an icon and a payload of any type; the shorter constructor
 * leaves introductions empty.
 */
package com.ts.sdk.ui.uihandler

import android.graphics.drawable.Drawable

open class TSDAuthenticator<Item>(
    override var title: String,
    override var introductions: String,
    val icon: Drawable,
    val dataHolder: Item
) : TSDItemExpanded {
    constructor(title: String, icon: Drawable, dataHolder: Item) : this(title, "", icon, dataHolder)
}
