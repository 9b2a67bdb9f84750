/*
 * Runs SDK initialization whenever the activity is created or receives a new intent, and reports
 * the outcome through initializeSuccess or initializeFailed. If the intent's data string contains
 * initializeSchemePrefix, earlier initialization is cleared and the whole string is passed as
 * options. Otherwise plain initialization runs. The three open promise factories delegate to
 * DefaultUIInit with the application, so subclasses can replace them.
 */
package com.ts.sharedui.arch

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle

import androidx.appcompat.app.AppCompatActivity

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sharedui.gcm.FirebaseUpdateTokenIntentService

abstract class DefaultUIDeeplinkActivity : AppCompatActivity() {

    /**
     * Shown by handleOnCreateWithoutSkipUI, which every failure path calls, even when
     * allowSkippingUI is true.
     */
    abstract var defaultLayout: Int
    /**
     * When false, defaultLayout is set before initialization starts. When true, the plain path
     * shows no layout unless it fails.
     */
    open val allowSkippingUI: Boolean = false

    abstract fun initializeFailed(e: AuthenticationError, payload: Intent = intent)
    abstract fun initializeSuccess(payload: Intent = intent)

    open val initializeSchemePrefix = "v1:initialize"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateAndInitialize(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        onCreateAndInitialize(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        onCreateAndInitialize(intent)
    }

    /**
     * Returns true when no layout was set synchronously. The scheme path always returns true,
     * whatever allowSkippingUI is, because its results arrive later through the listeners.
     */
    open fun onCreateAndInitialize(intent: Intent?): Boolean {
        if (!allowSkippingUI) {
            handleOnCreateWithoutSkipUI()
        }

        FirebaseUpdateTokenIntentService.newInstance(this)

        val dataString = intent?.dataString
        // This is a substring match, so the prefix may appear anywhere in the data, and the
        // unstripped string becomes the options.
        if (dataString != null && dataString.contains(initializeSchemePrefix)) {
            // Clear any previous initialization, then initialize with the scheme options
            clearInitializePromise().addListener(object : ObservableFuture.Listener< Boolean, AuthenticationError> {

                override fun onComplete(v: Boolean?) {
                    // A null promise is reported as an InvalidInput failure, so the scheme path
                    // never ends silently.
                    initializeWithSchemePromise(dataString)?.addListener(object : ObservableFuture.Listener< Boolean,  AuthenticationError> {
                        override fun onComplete(v: Boolean) {
                            initializeSuccess()
                        }

                        override fun onReject(e: AuthenticationError) {
                            handleInitializeFailed(e)
                        }
                    }) ?: handleInitializeFailed(AuthenticationErrorImpl(AuthenticationErrorCode.InvalidInput, "failed to create scheme"))
                }

                override fun onReject(e: AuthenticationError?) {
                    // Initialization proceeds even if clearing failed
                    onComplete(true)
                }
            })
            return handleOnCreateWithSkipUI()
        }

        // A null promise sets the layout and returns false without calling either callback.
        initializePromise()?.addListener(object : ObservableFuture.Listener< Boolean,  AuthenticationError> {
            override fun onComplete(v: Boolean) {
                initializeSuccess()
            }

            override fun onReject(e: AuthenticationError) {
                handleInitializeFailed(e)
            }
        }) ?: return  handleOnCreateWithoutSkipUI()

        return if (allowSkippingUI) {
           handleOnCreateWithSkipUI()
        } else false
    }

    private fun handleOnCreateWithoutSkipUI(): Boolean {
        setContentView(defaultLayout)
        return false
    }

    /**
     * The layout is set before forwarding the error, so failure handling runs with defaultLayout
     * shown. If allowSkippingUI is false, it is set a second time.
     */
    private fun handleInitializeFailed(e: AuthenticationError, payload: Intent = intent) {
        handleOnCreateWithoutSkipUI()
        initializeFailed(e, payload)
    }

    open fun clearInitializePromise(): PromiseFuture<Boolean, AuthenticationError> {
        return DefaultUIInit.withClear(application)
    }

    open fun initializeWithSchemePromise(options: String): PromiseFuture<Boolean, AuthenticationError>? {
        return DefaultUIInit.initializeAndSave(application, options)
    }

    open fun initializePromise(): PromiseFuture<Boolean, AuthenticationError>? {
        return DefaultUIInit.initialize(application)
    }

    private fun handleOnCreateWithSkipUI(): Boolean {
        return true
    }
}
