/*
 * Control tunnel states; the peripheral list treats CONNECTED and BYPASS as usable.
 */
package com.teltario.armourycrate.headsetlib.utils

enum class ControlTunnelState{
    BYPASS,
    CONNECTED,
    DISCONNECTED,
    FAILED
}
