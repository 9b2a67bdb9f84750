package com.ts.sharedui.provision

/**
 * receivers can consume ops annotated with [ActionKey] to indicate if they should be ignored,
 * based on the current [ProvisionOperation.action]
 */
object ActionKeys {

    /**
     * access the device's configuration
     */
    const val CONFIG = "config"

    /**
     * perform actions with the device's TOTP (soft token)
     */
    const val TOTP = "soft_token"

    /**
     * perform actions with the device's approvals
     */
    const val APPROVAL = "approval"

    /**
     * perform actions with the device's device manager (dm).
     */
    const val DM = "dm"

    /**
     * perform actions with a bind.
     */
    const val BIND = "bind"

    /**
     * The session-ending keys are separate values. CLEAR carries "logoutClear", so it never
     * matches LOGOUT.
     */
    const val LOGOUT = "logout"

    const val CLEAR = "logoutClear"
}
