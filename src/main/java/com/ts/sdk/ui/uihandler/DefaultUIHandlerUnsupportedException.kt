/*
 * Thrown for unsupported requests; the two-argument form appends guidance to the message.
 */
package com.ts.sdk.ui.uihandler

class DefaultUIHandlerUnsupportedException: IllegalStateException {
    constructor(error: String): super(error)
    constructor(doesntSupport: String, whatToDo: String): this("Transmit SDK doesn't support $doesntSupport. $whatToDo")
}
