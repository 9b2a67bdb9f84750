package com.ts.sdk.ui.controlflow.promise.confirmation

/**
 * What a [TSConfirmationPromise] asks of the user, which picks its default screen and the value
 * its buttons send.
 */
enum class ConfirmationType {
    /** Continue or cancel: the positive button sends 0, the negative one 1. */
    CONFIRMATION,

    /** A message to acknowledge. */
    INFORMATION,

    /** The policy was rejected; the reason is shown to acknowledge. */
    REJECTION
}
