package com.ts.sdk.ui.views

import com.ts.common.internal.core.encryption.pre18.Base64
import java.nio.ByteBuffer
import timber.log.Timber

/**
 * Copies from index 0 up to the limit, whatever the current position, and leaves the position at
 * the limit.
 */
internal fun ByteBuffer.toByteArray(): ByteArray {
    rewind()
    var data = ByteArray(remaining())
    get(data)
    return data
}

/**
 * If encoding throws, the input string is returned unchanged.
 */
internal fun String.toBase64(): String = try {
    toByteArray(charset("UTF-8")).let {
        Base64.encodeToString(it, 0).replace("\n","") }
} catch (t: Exception){
    Timber.e("fromBase64() parsing failed. reason: ${t.message}")
    this
}
