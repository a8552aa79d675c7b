/*
 * Lets callers register for connection notices without the helper knowing their concrete types.
 */
package com.teltario.armourycrate.headsetlib.gtbstudio

/**
 * Told of BeePro link events: state 0 when the control link to the headset is up.
 */
interface GObserver {
    fun somethingDone(state: Int, msg: String)
}
