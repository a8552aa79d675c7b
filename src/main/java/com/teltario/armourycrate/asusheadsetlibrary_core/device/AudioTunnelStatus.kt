/*
 * Names the three connection states an audio tunnel can be in.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

enum class AudioTunnelStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
