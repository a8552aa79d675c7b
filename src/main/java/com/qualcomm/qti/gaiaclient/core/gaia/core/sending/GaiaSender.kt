/*
 * Packet bookkeeping between plugins and the link: send records each packet by key and starts its
 * timer, and onDataReceived, called on an answer, a timeout or a send failure, removes the record.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.sending

import com.qualcomm.qti.gaiaclient.core.bluetooth.DataSender
import com.qualcomm.qti.gaiaclient.core.bluetooth.SendListener
import com.qualcomm.qti.gaiaclient.core.data.plugin.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.core.FormatBase
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin
import java.util.concurrent.ConcurrentHashMap

/**
 * Frames the packets of the plugins onto the link and keeps each one until its answer comes, so
 * the answer can be matched to it.
 */
class GaiaSender(private val format: FormatBase, private val dataSender: DataSender) {

    private val waiting = ConcurrentHashMap<Int, GaiaPacket>()

    fun send(packet: GaiaPacket, timeoutMs: Long, plugin: Plugin) {
        // Recorded and timed before writing, so an answer that arrives right after the write finds
        // its packet; a new packet with the same key replaces the old record and timer.
        waiting[packet.key] = packet
        PacketTimeOutManager.start(packet, timeoutMs)
        dataSender.sendData(packet.key, format.format(packet.bytes), true, object : SendListener {
            override fun onSent() {}

            override fun onFailed() {
                onSendingFailed(packet, plugin)
            }
        })
    }

    private fun onSendingFailed(packet: GaiaPacket, plugin: Plugin) {
        // The record is removed and the timer cancelled before the plugin hears SENDING_FAILED, so
        // a late timeout cannot report the same packet again.
        onDataReceived(packet.key)
        plugin.onFailed(packet, Reason.SENDING_FAILED)
    }

    /**
     * Called when the answer for [key] arrives: stops its timer and returns the packet it answers.
     */
    fun onDataReceived(key: Int): GaiaPacket? {
        PacketTimeOutManager.cancel(key)
        return waiting.remove(key)
    }

    fun release() {
        waiting.keys.forEach { PacketTimeOutManager.cancel(it) }
        waiting.clear()
    }
}
