package com.ts.sdk.ui.uihandler

/**
 * The outcome of an observed future: [complete] holds its result, [reject] its error.
 * Covariant, so a pair of non-null values is also a pair of nullable ones.
 */
data class TSPair<out V, out E>(val complete: V?, val reject: E?)
