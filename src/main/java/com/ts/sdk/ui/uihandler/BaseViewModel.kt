/*
 * Base view-model contract; uiContext is read from actionContext on every access and, after
 * logging, throws an Exception when either is null.
 */
package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.UIContext

import timber.log.Timber

interface BaseViewModel : TSDIItemWithObservers {

    fun cacheUIContext(ui: UIContext?): UIContext = ui ?: run {
        Timber.e("cacheUIContext() provided UIContext was null")
        throw Exception()
    }

    val uiContext: UIContext
        get() = cacheUIContext(actionContext?.uiContext)

    val clientContext: Map<String, Any>?
    val actionContext: PolicyAction?

    fun provideCancel()
}
