/*
 * Drives a promotion session in two phases. promptIntroduction stores the texts and returns an
 * introduction promise, and only a Continue completion of it sets shouldShowUI and creates the
 * view; startSession builds no UI. setPromotedAuthenticators then passes the options to the view
 * model and returns a fresh PromiseFuture, stored in promise, which the view model completes with
 * the user's choice. endSession removes the "register_via_promotion" flag that registration sets
 * in the client context.
 */
package com.ts.sdk.ui.controlflow.session.promotion

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.PromotionControlRequest
import com.ts.mobile.sdk.PromotionInput
import com.ts.mobile.sdk.UIPromotionSession
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSSession
import com.ts.sdk.ui.base.utils.PromiseFutureDelegate
import com.ts.sdk.ui.base.utils.containsAndRemove
import com.ts.sdk.ui.base.utils.replaceNextView
import com.ts.sdk.ui.controlflow.session.promotion.introduction.TSPromotionIntroductionPromise
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.PromotionViewModel

import timber.log.Timber

/**
 * Used for [UIPromotionSession]
 */
open class TSPromotionSession(
    fragmentClass: Class<out Fragment> = DefaultUIScreens.PROMOTION.defaultClass,
    viewModelClass: Class<out PromotionViewModel> = TSPromotionViewModel::class.java
) : TSSession(fragmentClass, viewModelClass), UIPromotionSession {

    /**
     * Stays false until the introduction completes with Continue.
     */
    override var shouldShowUI: Boolean = false
    /**
     * Like skipText and continueText, this is only assigned in promptIntroduction, so reading it
     * earlier throws; the view model reads titleText in onStart and skipText for the skip label.
     */
    lateinit var titleText: String
    lateinit var skipText: String
    lateinit var continueText: String
    /**
     * Holds the promise from the latest setPromotedAuthenticators call, which the view model's
     * actions complete.
     */
    var promise: PromiseFuture<PromotionInput, Void>? by PromiseFutureDelegate()

    override fun startSession(clientContext: Map<String, Any?>?, actionContext: PolicyAction?) {
        super.startSession(clientContext, actionContext)
        // UI will be created in the callback of the promotion introduction prompt.
    }

    override fun endSession() {
        replaceNextView()
        // Clears the flag that the view model's requestRegister sets, so it does not carry over to
        // later sessions.
        clientContext.containsAndRemove("register_via_promotion")
        super.endSession()
    }

    override fun promptIntroduction(
        title: String,
        text: String,
        continueText: String,
        cancelText: String
    ): PromiseFuture<PromotionInput, Void> {
        titleText = title
        skipText = cancelText
        this.continueText = continueText

        return TSPromotionIntroductionPromise(
            actionContext, clientContext, title, text, continueText, cancelText
        ).apply {
            addListener(object : ObservableFuture.Listener<PromotionInput, Void> {
                override fun onComplete(input: PromotionInput) {
                    // Any other control request only logs a warning, leaving shouldShowUI false
                    // and creating no view.
                    if (input.controlRequest == PromotionControlRequest.Continue) {
                        this@TSPromotionSession.shouldShowUI = true
                        this@TSPromotionSession.onCreateView(routerManager)
                    } else {
                        Timber.w("onComplete: Promotion introduction wasn't called with continue.")
                    }
                }

                override fun onReject(value: Void?) {
                    // A reject from the introduction is treated as unsupported and throws instead
                    // of being handled.
                    throw DefaultUIHandlerUnsupportedException("Promotion introduction can't return reject value.")
                }
            })
        }
    }

    /**
     * Renders the authenticators for the promotion.
     * @return the promise from which the UI will return the user decision.
     */
    override fun setPromotedAuthenticators(options: List<AuthenticatorDescription>): PromiseFuture<PromotionInput, Void> {
        // The options reach the view model through the listener rather than directly, where they
        // are filtered and converted for display.
        viewModelListener.runInViewModel {
            it.setAuthenticators(options)
        }
        // Each call creates a new promise and overwrites the stored one, so only the latest can be
        // completed by the UI.
        return PromiseFuture<PromotionInput, Void>().also {
            promise = it
        }
    }

    /**
     * Built lazily on first access, with this session passed as its owner.
     */
    override val viewModelListener: ViewModelInitializeListener<out TSPromotionViewModel<*>> by lazy {
        ViewModelInitializeListener<TSPromotionViewModel<*>>(this)
    }

}
