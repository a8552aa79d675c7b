/*
 * Second-generation counterpart of the plugin base that works on AsusPacketV2 throughout:
 * onPacketReceived drops packets whose feature differs from this plugin's and passes every other
 * packet, whatever its kind, to the single abstract onResponse hook together with the packet that
 * was sent, if any. The sendPacket overloads build V2 command packets for this feature via
 * AsusPacketFactory and send them.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.asus

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacketFactory
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacketV2
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.utils.Logger

abstract class AsusPluginV2 protected constructor(
    val feature: Int, sender: GaiaSender
) : Plugin(sender) {

    companion object {
        private const val TAG = "V3Plugin"
        private const val LOG_METHODS = false
        const val DEFAULT_RESPONSE_TIME_OUT_MS: Long = 3000L
    }

    override val defaultTimeout: Long = DEFAULT_RESPONSE_TIME_OUT_MS

    override fun onPacketReceived(received: GaiaPacket, sent: GaiaPacket?) {
        // Both packets must be AsusPacketV2 or the cast throws ClassCastException; no dispatch by
        // type happens here, so subclasses handle every kind of packet in onResponse.
        val receivedAsus = received as AsusPacketV2
        val sentAsus = sent as AsusPacketV2?
        if (receivedAsus.feature != feature) {
            Logger.logE(
                LOG_METHODS,
                TAG,
                "onPacketReceived",
                "packet received with feature=" + receivedAsus.feature + " for plugin with feature=" + feature
            )
            return
        }
        onResponse(receivedAsus, sentAsus)
    }

    protected abstract fun onResponse(response: AsusPacketV2, sent: AsusPacketV2?)

    protected fun sendPacket(command: Int) {
        val packet = AsusPacketFactory.buildCommandPacketV2(feature, command)
        send(packet)
    }

    protected fun sendPacket(command: Int, data: Int) {
        // data is cut down to its low byte, so 258 is sent as 2.
        val packet =
            AsusPacketFactory.buildCommandPacketV2(feature, command, ByteArray(1) { data.toByte() })
        send(packet)
    }

    protected fun sendPacket(command: Int, data: ByteArray) {
        val packet = AsusPacketFactory.buildCommandPacketV2(feature, command, data)
        send(packet)
    }
}
