/*
 * Feature handler base: once started, outgoing packets go through GaiaSender with defaultTimeout,
 * and answers and timeouts come back through onReceiveGaiaPacket and onTimeOut, which first clear
 * the sender's record of the packet.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core

import com.qualcomm.qti.gaiaclient.core.data.plugin.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender

/**
 * Handles the packets of one feature. Packets sent before the plugin started are kept and go out
 * with [sendTempPacket].
 */
abstract class Plugin(protected val sender: GaiaSender) {

    abstract val defaultTimeout: Long

    @Volatile
    private var isStarted = false
    private val tempPackets = mutableListOf<GaiaPacket>()

    fun start() {
        // The flag is set before onStarted, so packets sent from onStarted go out directly instead
        // of being queued.
        isStarted = true
        onStarted()
    }

    fun stop() {
        isStarted = false
        onStopped()
    }

    protected abstract fun onStarted()

    protected abstract fun onStopped()

    abstract fun onPacketReceived(received: GaiaPacket, sent: GaiaPacket?)

    abstract fun onFailed(packet: GaiaPacket, reason: Reason)

    fun onReceiveGaiaPacket(packet: GaiaPacket) {
        // sent is null when no packet is waiting under that key, for example after it has already
        // timed out.
        onPacketReceived(packet, sender.onDataReceived(packet.key))
    }

    fun onTimeOut(packet: GaiaPacket) {
        sender.onDataReceived(packet.key)
        onFailed(packet, Reason.NO_RESPONSE)
    }

    protected fun send(packet: GaiaPacket) {
        if (isStarted) {
            sender.send(packet, defaultTimeout, this)
        } else synchronized(tempPackets) {
            tempPackets.add(packet)
        }
    }

    fun sendTempPacket() {
        // The list is copied and cleared under the lock, then sent outside it; if the plugin has
        // been stopped again, send queues the packets again.
        val packets = synchronized(tempPackets) { tempPackets.toList().also { tempPackets.clear() } }
        packets.forEach { send(it) }
    }
}
