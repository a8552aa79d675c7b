package com.teltario.armourycrate.asusheadsetlibrary_core.ota

/**
 * Order here is not used by the B301 status mapping below.
 */
enum class OtaState {
    PREPARE,
    READY,
    UPDATING,
    SUCCESS,
    FAIL,
    /**
     * Sent by OtaB301 when SPP is not ready within ten seconds.
     */
    CONNECT_FAILED, // try to connect spp but timeout
}
