/*
 * Two error-screen states, each with a numeric code: Reconnecting is 0 and Normal is 1.
 */
package com.teltario.rog.librogaccore.ui.error.intent

internal enum class ErrorViewState(val `val`: Int) {
    Reconnecting(0), Normal(1)
}
