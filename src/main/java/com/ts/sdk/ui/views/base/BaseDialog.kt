package com.ts.sdk.ui.views.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.views.styles.StyleBundle

/**
 * Base [Dialog] that styles itself using the UIContext of its view model and its [screenName].
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    /**
     *  The default StyleBundle of this dialog that passes in UIContext to get styles using defaultUiScreen
     */
    lateinit var styleBundle: StyleBundle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // vm and screenName are abstract and read here, so subclasses must have them ready by
        // onCreate; reading styleBundle before this line throws, since it is lateinit.
        styleBundle = StyleBundle(vm.uiContext, screenName)
    }

    /**
     *  The DefaultUiScreen of this dialog
     */
    abstract val screenName: DefaultUIScreen

    /**
     *  The ViewModel corresponding to this dialog
     */
    abstract val vm: BaseViewModel

}
