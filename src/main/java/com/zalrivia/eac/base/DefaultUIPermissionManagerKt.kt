/*
 * Request code sent with each permission request and matched on results.
 */
package com.zalrivia.eac.base

internal const val PERMISSIONS_CODE = 135
