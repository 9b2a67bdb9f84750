package com.ts.sdk.ui.base

import com.ts.sdk.ui.base.mvvm.TSJourneyAction
import com.ts.sdk.ui.base.utils.OneTimeSetterBooleanDelegate

/**
 *  For queueing events until the viewModel is ready. After the viewModel is ready, it will execute
 *  the queued runnables.
 */
class ViewModelInitializeListener<ViewModel>(private val session: TSJourneyAction) {
    private var incrementalKey = 0;
    /**
     * mutableMapOf keeps insertion order, so the increasing keys make queued runnables replay in
     * the order they were queued.
     */
    private val queuedViewModelRunnable = mutableMapOf<Int, (ViewModel) -> Unit>()

    var isViewModelReady by OneTimeSetterBooleanDelegate(false) {
        queuedViewModelRunnable.forEach { (_, value) ->
            runInViewModel(true, value)
        }
        queuedViewModelRunnable.clear()
    }

    /**
     *  Runs the action on the ViewModel, or queues it until the ViewModel is ready.
     */
    fun runInViewModel(runnable: (ViewModel) -> Unit) {
        runInViewModel(isViewModelReady, runnable)
    }

    /**
     * Callers can force immediate execution by passing true, whatever isViewModelReady says.
     */
    fun runInViewModel(viewModelReady: Boolean, runnable: (ViewModel) -> Unit) {
        if (viewModelReady) {
            run { runnable.invoke(session.viewModel as ViewModel) }
        } else {
            queuedViewModelRunnable[incrementalKey++] = runnable
        }
    }
}
