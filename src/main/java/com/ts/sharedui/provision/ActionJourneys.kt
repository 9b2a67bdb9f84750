/*
 * Groups journey identifier strings as compile-time constants, so callers compare against one
 * shared spelling of each journey.
 */
package com.ts.sharedui.provision

object ActionJourneys {

    const val LOGIN = "user_login"
    const val QR_BIND = "qr_bind"
    const val CREATE_ACCOUNT = "create_account"
    const val FORGOT_USERNAME = "forgot_username"
    const val CONTACT_SUPPORT = "contact_support"
    const val MY_ACTIVITY = "my_activity"
    const val ACCOUNT_STATUS = "account_status"
}
