package com.ts.sdk.ui.base.mvvm

import android.app.Application

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.uihandler.DefaultUIFragment

import java.lang.ref.SoftReference

const val CC_UI_CONTEXT = "uiContext"

/**
 * add uiContext value in string map by SoftReference.
 */
infix fun MutableMap<String, Any>?.addUIContext(uiContext: UIContext?) = uiContext
    ?.let {
        // A SoftReference keeps the map from holding the UIContext alive, so findUIContext may
        // return null after collection. Nothing is stored if the map or context is null.
        this?.put(CC_UI_CONTEXT, SoftReference(uiContext))
    }

/**
 * get uiContext value from string map by SoftReference.
 */
fun Map<String, Any>?.findUIContext(): UIContext? =
    (this?.get(CC_UI_CONTEXT) as? SoftReference<*>)?.get() as UIContext?

/**
 * return self when we are sure it is same class. this reduces need of lint warning from java method override.
 */
fun <VM : TSViewModel<*>> BaseViewModel.tsViewModel(): VM = this as VM

/**
 * return session of TSViewModel when we are sure of same type. this reduces lint warning from java method override.
 */
fun <VM : TSViewModel<Session>, Session : TSJourneyAction> BaseViewModel.tsSession(): Session =
    (this as VM).session

/**
 * observe live data with fragment's view lifecycle (or the dialog itself), replacing existing observers.
 */
fun <T> DefaultUIFragment<*>.observe(ld: LiveData<out T>, observer: Observer<in T>) {
    val fragment = this as Fragment
    // A dialog observes on its own lifecycle; other fragments use the view lifecycle so observers
    // stop when the view is destroyed.
    val lifeCycleOwner: LifecycleOwner = if (this is DialogFragment) this else fragment.viewLifecycleOwner
    // Clearing first avoids duplicate deliveries when this is called again for the same owner.
    ld.removeObservers(lifeCycleOwner)
    ld.observe(lifeCycleOwner, observer)
}

/**
 * application instance of the current process.
 */
val Any?.app: Application by lazy {
    // Resolved once through reflection on first access; the cached application is shared by every
    // receiver.
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
}
