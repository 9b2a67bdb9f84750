/*
 * Holds the four texts for the promotion introduction screen and chooses which fragment and
 * view-model classes show it. It passes both classes, with the action and client contexts, to
 * TSPromise, which is typed to deliver a PromotionInput.
 */
package com.ts.sdk.ui.controlflow.session.promotion.introduction

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.PromotionInput
import com.ts.sdk.ui.base.mvvm.TSPromise
import com.ts.sdk.ui.uihandler.PromotionIntroductionViewModel

/**
 * The view model reads title, message, positive and negative as the title, body, continue label
 * and skip label.
 */
open class TSPromotionIntroductionPromise(actionContext: PolicyAction?, clientContext: MutableMap<String, Any>?,
                                          val title: String, val message: String, val positive: String, val negative: String,
                                          fragmentClass: Class<out Fragment> = TSPromotionIntroductionFragment::class.java,
                                          viewModelClass: Class<out PromotionIntroductionViewModel> = TSPromotionIntroductionViewModel::class.java)
    : TSPromise<PromotionInput, Void>(fragmentClass, viewModelClass, actionContext, clientContext)
