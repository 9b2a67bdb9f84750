package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.UIContext

/**
 * This interface can be used to provide a fragment that is used in a hosting context.
 *
 * Only provide a stable name via screenName (or maybe a description if unstable).
 *
 */
interface DefaultUIFragment<ViewModel : BaseViewModel> {

    var viewModel: ViewModel

    val screenName: DefaultUIScreen

    val uiContext: UIContext
        get() = viewModel.uiContext
}
