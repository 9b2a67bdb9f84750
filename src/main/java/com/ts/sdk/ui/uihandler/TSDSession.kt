/*
 * Titled item with introductions that carries the policy action type it stands for.
 */
package com.ts.sdk.ui.uihandler

open class TSDSession(
    override var title: String,
    override var introductions: String,
    val type: TSDPolicyAction
) : TSDItemExpanded
