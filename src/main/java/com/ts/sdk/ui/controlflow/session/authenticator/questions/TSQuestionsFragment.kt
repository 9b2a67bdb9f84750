/*
 * Shows the security-question screen by hosting one child fragment in the ts_container view of an
 * empty-toolbar layout. It shows the registration child when the session mode is Registration and
 * the authentication child otherwise. The choice is made on first creation, and again whenever the
 * view model's expired observer emits a mode, each time replacing whatever child is shown.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.ts.mobile.sdk.AuthenticatorSessionMode
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.controlflow.session.authenticator.questions.registration.TSQuestionsRegistrationFragment
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.QuestionsAuthenticatorViewModel

open class TSQuestionsFragment<VM : QuestionsAuthenticatorViewModel> : TSAuthenticatorFragment<VM>() {

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_QUESTIONS
        set(name) {
            field = name
        }

    protected lateinit var vgContainer: ViewGroup

    override val observeIntroductionsChanges: Boolean
        get() = false

    /**
     * Lazy so it is built only after onViewCreated assigns vgContainer; touching it earlier
     * throws, because the lateinit field is still unset.
     */
    protected val cfcm by lazy {
        ChildFragmentCommitManager(this, vgContainer)
    }

    override fun provideLayoutView(): Int? {
        return R.layout.ts_view_empty_toolbar
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vgContainer = view.findViewById(R.id.ts_container)

        observe(viewModel.authenticatorExpiredObserver, Observer<AuthenticatorSessionMode> { init(it) })

        // Skipped when the fragment is recreated from saved state, so the restored child is not
        // replaced.
        if (savedInstanceState == null) {
            init()
        }
    }

    protected fun init(mode: AuthenticatorSessionMode = viewModel.currentMode) {
        if (mode == AuthenticatorSessionMode.Registration) {
            cfcm.replace(TSQuestionsRegistrationFragment<VM>())
        } else {
            cfcm.replace(TSQuestionsAuthenticateFragment<VM>())
        }
    }
}
