package com.ts.sdk.ui.base.utils

/**
 * Marks a parameter that takes a client context flag key, such as "ts_view_adding_method" or
 * "register_via_promotion".
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class ClientContextFlags
