/*
 * Enumerates four GDPR states: loading, register, and a register success or failure outcome.
 */
package com.teltario.rog.librogaccore.ui.login.intent

@Suppress("ktlint:standard:enum-entry-name-case")
enum class GDPRState {
    Loading,
    Register,
    RegisterSuccess,
    RegisterFailed,
}
