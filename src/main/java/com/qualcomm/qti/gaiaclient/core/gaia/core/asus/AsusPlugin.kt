/*
 * Base class for plugins that each handle one numbered feature and exchange Asus packets through a
 * GaiaSender. Received packets are checked against this plugin's feature and then routed by packet
 * type to the notification, response or error handler that a subclass implements. Outgoing
 * commands are built by AsusPacketFactory with this plugin's feature and handed to send. Responses
 * are awaited for 3000 ms by default.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.asus

import com.qualcomm.qti.gaiaclient.core.data.plugin.AsusPacketType
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacketFactory
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.CommandPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.ErrorPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.NotificationPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.ResponsePacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.utils.Logger

abstract class AsusPlugin protected constructor(val feature: Int, sender: GaiaSender) : Plugin(sender) {

    override val defaultTimeout: Long = DEFAULT_RESPONSE_TIME_OUT_MS

    override fun onPacketReceived(received: GaiaPacket, sent: GaiaPacket?) {
        // Both casts expect only AsusPacket inputs and a CommandPacket or null as the sent packet;
        // any other type throws ClassCastException.
        val packet = received as AsusPacket
        val command = sent as CommandPacket?
        if(packet.feature != feature) {
            Logger.logE(LOG_METHODS, TAG, "onPacketReceived", "packet received with feature=" + packet.feature + " for plugin with feature=" + this.feature)
        } else {
            // Packet types other than these three are ignored.
            when(packet.type){
                AsusPacketType.NOTIFICATION -> onNotification(received as NotificationPacket)
                AsusPacketType.RESPONSE -> onResponse(received as ResponsePacket, command)
                AsusPacketType.ERROR -> onError(received as ErrorPacket, command)
                else -> {}
            }
        }

    }

    protected abstract fun onError(errorPacket: ErrorPacket?, sent: CommandPacket?)

    protected abstract fun onNotification(packet: NotificationPacket)

    protected abstract fun onResponse(response: ResponsePacket?, sent: CommandPacket?)

    protected fun sendPacket(command: Int){
        send(
            AsusPacketFactory.buildCommandPacket(
                this.feature,
                command
            )
        )
    }

    /**
     * Only the low 8 bits of data are sent, so 0x1FF goes out as the single byte 0xFF.
     */
    protected fun sendPacket(command: Int, data: Int){
        send(
            AsusPacketFactory.buildCommandPacket(
                feature,
                command,
                byteArrayOf(data.toByte())
            )
        )
    }

    protected fun sendPacket(command: Int, data: ByteArray){
        send(
            AsusPacketFactory.buildCommandPacket(
                feature,
                command,
                data
            )
        )
    }

    companion object {

        private const val TAG = "V3Plugin"
        private const val LOG_METHODS = false

        const val DEFAULT_RESPONSE_TIME_OUT_MS: Long = 3000
    }
}
