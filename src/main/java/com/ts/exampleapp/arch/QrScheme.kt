/*
 * Lists the QR code kinds that getQrScheme can return.
 */
package com.ts.exampleapp.arch

enum class QrScheme {
    ENROLL, ONLINE_QR_LOGIN, OFFLINE_QR_LOGIN, INVALID
}
