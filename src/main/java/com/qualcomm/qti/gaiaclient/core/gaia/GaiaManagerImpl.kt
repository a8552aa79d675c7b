/*
 * Fan-out from the stream analyser to the vendors, built per connection by GaiaClientService
 * around that connection's GaiaSender.
 */
package com.qualcomm.qti.gaiaclient.core.gaia

import com.qualcomm.qti.gaiaclient.core.bluetooth.analyser.StreamAnalyserListener
import com.qualcomm.qti.gaiaclient.core.gaia.core.Vendor
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each frame found on the link to the registered vendors.
 */
internal class GaiaManagerImpl(private val sender: GaiaSender) : GaiaManager {

    /**
     * Copy-on-write so frames delivered on background tasks can iterate the list while vendors
     * register.
     */
    val vendors = CopyOnWriteArrayList<Vendor>()

    private val streamAnalyserListener = object : StreamAnalyserListener {
        override fun onDataFound(data: ByteArray) {
            vendors.forEach { it.handleData(data) }
        }
    }

    override fun getSender() = sender

    override fun getStreamAnalyserListener() = streamAnalyserListener

    override fun registerVendor(vendor: Vendor) {
        // addIfAbsent stops a vendor that is registered twice from getting each frame twice.
        vendors.addIfAbsent(vendor)
    }
}
