package com.ts.sdk.ui.uihandler

/**
 * An item of the default UI with a display [title].
 */
interface TSDItem {
    val title: String
}

/**
 * An item with a display [title] and an explanatory text, [introductions].
 */
interface TSDItemExpanded : TSDItem {
    val introductions: String
}
