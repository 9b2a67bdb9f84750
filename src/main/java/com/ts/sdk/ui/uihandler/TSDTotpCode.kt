package com.ts.sdk.ui.uihandler

/**
 * Represents a TOTP code
 *
 * @property title The title of the code
 * @property code The TOTP code
 * @property ttlSeconds The number of seconds this code is valid for
 * @property remainingSeconds The number of seconds remaining for which this code is valid
 * */
data class TSDTotpCode(
    override var title: String,
    val code: String,
    val ttlSeconds: Int? = null,
    val remainingSeconds: Int? = null
) : TSDItem
