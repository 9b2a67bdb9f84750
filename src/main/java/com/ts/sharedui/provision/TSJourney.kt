package com.ts.sharedui.provision

import com.ts.sharedui.arch.DefaultUIViewModel

interface TSJourney {
    val journeyId:     String?
    val invocationType: TSInvocationType
    val executionType:  ExecutionType?
    val generatorName:  String?

    /** determines whether the item can be executed
     *
     * @return true if the item has what its invocation type needs to run
     */
    val isEnabled: Boolean
        get() = when (invocationType as TSInvocationType?) {
            // Only null is checked, so an empty generator name or journey id still counts as
            // enabled.
            TSInvocationType.TOTP  -> generatorName != null
            TSInvocationType.SESSION -> true
            else                      -> journeyId != null
        }

    /** executes the journey represented by the item within given view-model
     * well-known journey ids are handled first, otherwise the type of execution is chosen via `invocationType`.
     * @param viewModel that we can invoke (execution) / launch from
     */
    fun invoke(viewModel: DefaultUIViewModel) {
        // Reserved ids win over invocationType, so "logout" calls logout even on an INVOKE_POLICY
        // item. Each branch returns so the second when is skipped. isEnabled is not checked here.
        when (journeyId) {
            "config"    -> { viewModel.configuration(this); return }
            "logout"    -> { viewModel.logout(this); return }
            "dm"        -> { viewModel.deviceManagement(this) ; return }
            "bind"      -> { viewModel.bind(this) ; return }
            "soft_token"-> { viewModel.totp(this) ; return }
            "approval"  -> { viewModel.approvalWithSession(this) ; return }
            "logoutClear" -> { viewModel.clearAll ; return }
        }
        // SESSION has no branch, so it does nothing unless its journeyId is one of the reserved
        // ids above.
        when (invocationType as TSInvocationType?) {
            TSInvocationType.AUTHENTICATE   -> { viewModel.authenticate(this) }
            TSInvocationType.INVOKE_POLICY  -> { viewModel.invoke(this) }
            TSInvocationType.ANONYMOUS      -> { viewModel.anonymous(this) }
            TSInvocationType.TOTP           -> { viewModel.totp(this) }
            else -> {}
        }
    }
}
