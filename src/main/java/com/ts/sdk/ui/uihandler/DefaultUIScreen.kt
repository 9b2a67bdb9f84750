package com.ts.sdk.ui.uihandler

import androidx.fragment.app.Fragment

/**
 * A screen of the default UI: its stable [name], the [tag] its styles are looked up by, and the
 * fragment class shown for it by default, if any.
 */
interface DefaultUIScreen {

    val name: String

    val tag: String
        get() = name

    val defaultClass: Class<out Fragment>?
        get() = null
}
