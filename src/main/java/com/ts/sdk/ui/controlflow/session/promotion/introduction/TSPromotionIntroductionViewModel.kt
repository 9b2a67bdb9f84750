/*
 * Links the promotion screen to its TSPromotionIntroductionPromise. The four text getters read the
 * session on every access. Each user choice ends in one session.complete call that carries a
 * PromotionInput: Continue, Skip, cancel or an escape option.
 */
package com.ts.sdk.ui.controlflow.session.promotion.introduction

import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.PromotionControlRequest
import com.ts.mobile.sdk.PromotionInput
import com.ts.sdk.ui.base.mvvm.TSViewModelWithEscapeOptions
import com.ts.sdk.ui.uihandler.PromotionIntroductionViewModel

import org.json.JSONObject

/**
 * ViewModel bridging the promotion introduction UI to its session.
 */
open class TSPromotionIntroductionViewModel<Session : TSPromotionIntroductionPromise>
    : TSViewModelWithEscapeOptions<Session>(), PromotionIntroductionViewModel {

    override val title: String
        get() = session.title
    override val introductions: String
        get() = session.message
    override val completeCta: String
        get() = session.positive
    override val rejectCta: String
        get() = session.negative

    override fun provideControlRequest(type: PromotionControlRequest) {
        session.complete(PromotionInput.createControlResponse(type))
    }

    /**
     * Cancel is sent as an Abort control response, through the same path as Continue and Skip, and
     * not as an escape request.
     */
    override fun provideCancel() {
        provideControlRequest(PromotionControlRequest.Abort)
    }

    override fun provideEscapeOption(opt: ActionEscapeOption) {
        // Escape requests always carry an empty JSONObject as their extra data.
        session.complete(PromotionInput.createEscapeRequest(opt, JSONObject()))
    }
}
