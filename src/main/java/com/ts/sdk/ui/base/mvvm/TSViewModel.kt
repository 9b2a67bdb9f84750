package com.ts.sdk.ui.base.mvvm

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.uihandler.BaseViewModel

import timber.log.Timber

/**
 * This is the main ViewModel to be implemented for any bespoke ViewModels, backed by a
 * [TSJourneyAction] session.
 */
abstract class TSViewModel<Session : TSJourneyAction> : ViewModel(), BaseViewModel {

    /**
     * Must be assigned before any context getter or escape-option call, otherwise reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var session: Session
    /**
     * Throws NullPointerException if the session has no client context; actionContext, by
     * contrast, may be null.
     */
    override val clientContext
        get() = session.clientContext!!
    override val actionContext
        get() = session.actionContext
    /**
     * Same non-null assertion as clientContext: fails if the session has no UI context.
     */
    override val uiContext
        get() = session.uiContext!!
    override fun cacheUIContext(context: UIContext?,): UIContext {
        return super.cacheUIContext(context,)
    }

    /**
     * Created on first access only.
     */
    val app: Application by lazy { TSViewModelApp() }

    protected val titleMutableObserver: MutableLiveData<String> = MutableLiveData<String>()
    override val titleObserver: LiveData<String>
        get() = titleMutableObserver

    protected val introductionsMutableObserver: MutableLiveData<String> = MutableLiveData<String>()
    override val introductionsObserver: LiveData<String>
        get() = introductionsMutableObserver
    open fun onStart() {
        Timber.d("onStart() called for ${javaClass.simpleName}")
    }

    override fun onCleared() {
        super.onCleared()
        Timber.d("onCleared() called for ${javaClass.simpleName}")
    }

    /**
     * MutableLiveData extensions functions
     *
     * [setValueAndNull] sends the new value immediately and posts a null value
     * afterwards, so the value is reset once it has been observed.
     */
    fun MutableLiveData<String>.setUpdateValue(v: String?) {
        this.value = v       // Sends the new value immediately
    }

    fun MutableLiveData<String>.getUpdateValue(): String? {
        return this.value
    }

    /**
     * Observers see v first, then null once the queued post runs. Uses setValue, so call this on
     * the main thread.
     */
    fun <T> MutableLiveData<T>.setValueAndNull(v: T?) {
        this.value = v
        // Queued to the main thread, so the reset lands after every observer has handled v.
        this.postValue(null)
    }

    fun <T> MutableLiveData<T>.getValueAndNull(): T? {
        return this.value
    }


}
