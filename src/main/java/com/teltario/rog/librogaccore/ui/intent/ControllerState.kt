/*
 * Enumerates the three controller screen phases, each with an integer code.
 */
package com.teltario.rog.librogaccore.ui.intent

enum class ControllerState(val `val`: Int) {
    Loading(0),
    Connect(1),
    Monitor(2)
}
