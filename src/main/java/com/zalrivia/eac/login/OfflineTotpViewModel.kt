/*
 * View model that keeps the current TOTP code and its TTL and publishes the code through LiveData.
 * Updates without a remaining time are dropped. Cancelling ends the whole session.
 */
package com.zalrivia.eac.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationSession
import com.ts.sdk.ui.uihandler.TSDChallenge
import com.ts.sdk.ui.uihandler.TSDTotpCode

open class OfflineTotpViewModel : TSViewModel<TSTotpGenerationSession>() {
    protected val codeMutableObserver = MutableLiveData<TSDTotpCode>()
    protected val newCanonicalMessageMutableObserver = MutableLiveData<String>()
    protected val authenticatorsMutableObserver = MutableLiveData<List<TSDChallenge>>()
    var currentTtl: Int? = null
        private set

    override fun provideCancel() {
        session.services.finishSession()
    }

    override fun onStart() {
        super.onStart()
    }


    /**
     * The JVM name keeps this getter from clashing with getCurrentCodeLiveData below, which
     * exposes the same data read-only.
     */
    @get:JvmName("getCurrentCodeMutableLiveData")
    protected val currentCodeLiveData: MutableLiveData<String> = MutableLiveData()
    private var currentCode: String = ""

    fun getCurrentCodeLiveData(): LiveData<String> = currentCodeLiveData

    /**
     * Only a changed code is published. For example, "123456" followed by "123456" posts once and
     * keeps the first TTL; a null remainingSeconds is ignored entirely.
     */
    internal fun onNewCode(code: String, ttlSeconds: Int?, remainingSeconds: Int?) {
        remainingSeconds ?: return
        if (code != currentCode) {
            currentTtl = ttlSeconds
            currentCode = code

            currentCodeLiveData.value = currentCode
        }

    }
}
