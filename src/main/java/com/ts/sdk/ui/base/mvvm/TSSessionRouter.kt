package com.ts.sdk.ui.base.mvvm

import android.app.Application

import com.ts.sdk.ui.base.DIProvider

/**
 * Puts the fragment of a [TSJourneyAction] on screen and takes it off again.
 * [com.ts.sdk.ui.uihandler.DefaultUIHandler] is the router; it registers itself with [DIProvider].
 */
interface TSSessionRouter {

    fun addWithSession(session: TSJourneyAction)

    fun removeWithSession(session: TSJourneyAction)
}

/**
 * The router of sessions: the UI handler registered with [DIProvider]. Throws while no handler
 * has been built.
 */
fun createSessionRouter(): TSSessionRouter =
    DIProvider.injector.requestInstance(TSSessionRouter::class.java)
        ?: throw IllegalStateException("createSessionRouter() no DefaultUIHandler was created")

/**
 * The router of promises: the same registered UI handler as [createSessionRouter].
 */
fun createPromiseRouter(): TSSessionRouter = createSessionRouter()

/**
 * The application registered by the UI handler, or the one of the current process.
 */
fun TSViewModelApp(): Application =
    DIProvider.injector.requestInstance(Application::class.java) ?: DIProvider.injector.app
