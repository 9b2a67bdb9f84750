package com.ts.sdk.ui.views.styles

/**
 * Marks styling API that belongs to the UI handler's own screens; callers opt in with
 * `@OptIn(UIHandler::class)`.
 */
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
annotation class UIHandler
