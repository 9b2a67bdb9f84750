package com.ts.sdk.ui.uihandler

/**
 * A [TSDSession] of one authenticator; [dataHolder] carries its description.
 */
open class TSDAuthenticatorSession<Item>(
    title: String,
    introductions: String,
    type: TSDPolicyAction,
    val dataHolder: Item
) : TSDSession(title, introductions, type)
