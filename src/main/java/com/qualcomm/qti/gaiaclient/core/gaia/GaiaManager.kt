package com.qualcomm.qti.gaiaclient.core.gaia

import com.qualcomm.qti.gaiaclient.core.bluetooth.analyser.StreamAnalyserListener
import com.qualcomm.qti.gaiaclient.core.gaia.core.Vendor
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender

/**
 * Defines an interface to manage Gaia communication.
 */
interface GaiaManager {

    /**
     * Gets the `GaiaSender`.
     *
     * @return The `GaiaSender` used for outgoing packets.
     *
     * @see GaiaSender
     */
    fun getSender() : GaiaSender

    /**
     * Gets the `StreamAnalyserListener`.
     *
     * @return The `StreamAnalyserListener` of this manager.
     *
     * @see StreamAnalyserListener
     */
    fun getStreamAnalyserListener() : StreamAnalyserListener

    /**
     * Registers the given [vendor].
     *
     * @param vendor The [vendor] implementation to register.
     */
    fun registerVendor(vendor: Vendor)
}
