/*
 * Base for feature plugins that exchange AsusPacket messages: onPacketReceived checks that an
 * incoming packet carries this plugin's feature and then routes it by packet type to the abstract
 * onNotification, onResponse or onError hooks that subclasses implement. The sendPacket overloads
 * build command packets stamped with the same feature through AsusPacketFactory and hand them to
 * the inherited send.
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

abstract class AsusPluginV1 protected constructor(
    val feature: Int, sender: GaiaSender
) : Plugin(sender) {

    companion object {
        private const val TAG = "V3Plugin"
        private const val LOG_METHODS = false
        /**
         * Used as defaultTimeout below, so a response is waited for up to three seconds.
         */
        const val DEFAULT_RESPONSE_TIME_OUT_MS: Long = 3000L
    }

    override val defaultTimeout: Long = DEFAULT_RESPONSE_TIME_OUT_MS

    override fun onPacketReceived(received: GaiaPacket, sent: GaiaPacket?) {
        // Both casts throw ClassCastException if another packet class arrives; a null sent stays
        // null, so the response and error hooks must accept a reply with no matching command.
        val receivedAsus = received as AsusPacket
        val sentAsus = sent as CommandPacket?
        if (receivedAsus.feature != feature) {
            Logger.logE(
                LOG_METHODS,
                TAG,
                "onPacketReceived",
                "packet received with feature=" + receivedAsus.feature + " for plugin with feature=" + feature
            )
            return
        }
        when (receivedAsus.type) {
            // Incoming commands are ignored; this side only reacts to notifications, responses and
            // errors.
            AsusPacketType.COMMAND -> {
                return
            }

            AsusPacketType.NOTIFICATION -> onNotification(received as NotificationPacket)
            AsusPacketType.RESPONSE -> {
                onResponse(received as ResponsePacket, sentAsus)
                return
            }

            AsusPacketType.ERROR -> {
                onError(received as ErrorPacket, sentAsus)
                return
            }
        }
    }

    protected abstract fun onNotification(packet: NotificationPacket)

    protected abstract fun onResponse(response: ResponsePacket, sent: CommandPacket?)

    protected abstract fun onError(errorPacket: ErrorPacket, sent: CommandPacket?)

    protected fun sendPacket(command: Int) {
        val packet = AsusPacketFactory.buildCommandPacket(feature, command)
        send(packet)
    }

    protected fun sendPacket(command: Int, data: Int) {
        val packet =
            AsusPacketFactory.buildCommandPacket(feature, command, ByteArray(1) { data.toByte() })
        send(packet)
    }

    protected fun sendPacket(command: Int, data: ByteArray) {
        val packet = AsusPacketFactory.buildCommandPacket(feature, command, data)
        send(packet)
    }
}
