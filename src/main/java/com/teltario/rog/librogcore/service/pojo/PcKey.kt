/*
 * Holds what the connected PC reports for the system config screen: one nullable flag per Type
 * entry, whether ODControl is supported, and whether the screen has any key to show.
 */
package com.teltario.rog.librogcore.service.pojo

/**
 * Key states read by PCInfo from the ESS, WinKey, ROGKey, TouchPad and ODControl tags. A state
 * stays null until its tag is read, and the system config screen hides the rows of null keys.
 */
class PcKey {
    /**
     * The keys of the system config screen; Commands maps each to its protocol command code.
     */
    enum class Type {
        Win,
        Rog,
        ACkey,
        TouchPad,
        Amplifier,
        OdControl
    }

    /**
     * null means the tag was not read; true and false are the states reported.
     */
    var win: Boolean? = null
    var rog: Boolean? = null
    var acKey: Boolean? = null
    var touchPad: Boolean? = null
    var amplifier: Boolean? = null
    var odControl: Boolean? = null

    /**
     * False when ODControl reports status 2 (not supported); its row is then disabled.
     */
    @get:JvmName("isODControlSupport")
    var ODControlSupport = false

    /**
     * True once any key tag with a status was read.
     */
    var isSystemConfigFeatureSupport = false

    override fun toString(): String {
        // Null states print as "null", so unread keys stand out from false ones.
        return "PcKey = {win = $win, rog = $rog, acKey = $acKey, touchPad = $touchPad, amplifier = $amplifier, odControl = $odControl, odControlSupport = $ODControlSupport}"
    }
}
