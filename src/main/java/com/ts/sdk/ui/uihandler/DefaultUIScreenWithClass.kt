/*
 * Resolves a screen's default fragment class from its name by reflection, throwing if missing.
 */
package com.ts.sdk.ui.uihandler

import androidx.fragment.app.Fragment

abstract interface DefaultUIScreenWithClass: DefaultUIScreen {
    override val defaultClass: Class<out Fragment>
        get() = Class.forName(defaultClassName) as Class<out Fragment>

    val defaultClassName: String
}
