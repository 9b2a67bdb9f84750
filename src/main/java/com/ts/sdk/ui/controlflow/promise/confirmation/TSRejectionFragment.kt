package com.ts.sdk.ui.controlflow.promise.confirmation

import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.InformationViewModel

/**
 * Rejection screen: explains why a policy was rejected, with a single button to acknowledge it.
 */
open class TSRejectionFragment<VM : InformationViewModel> : TSInformationFragment<VM>() {

    override var screenName: DefaultUIScreen = DefaultUIScreens.REJECTION
}
