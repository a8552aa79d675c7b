/*
 * Sends three setter commands to the device under the SAVE_DEVICE_V1 feature and only logs
 * whatever comes back. While the plugin is started, its timeout handler sits in the shared
 * PacketTimeOutManager listener map under the feature's value. onStopped removes it, so timeouts
 * reach onTimeOut only between onStarted and onStopped. Notifications, responses, errors and
 * failures are passed to Logger and nothing else; no publisher is registered. Each setter forwards
 * the caller's bytes unchanged as the command payload.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1

import com.qualcomm.qti.gaiaclient.core.data.plugin.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.CommandPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.ErrorPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.NotificationPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.ResponsePacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.PacketTimeOutManager
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils.toHexString
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Implementation the SaveDevice request V1.
 * @param sender the [GaiaSender] to use to send packets.
 */
class SaveDevicePlugin(sender: GaiaSender) : QTILPlugin(QTILFeature.SAVE_DEVICE_V1, sender)
{

    /**
     * Each flag is passed as the first argument of the matching Logger.log call, so changing one
     * affects only that kind of log entry.
     */
    companion object
    {
        /**
         * The tag for this class.
         */
        const val TAG = "SaveDevicePlugin"

        /**
         * Log the commands information for every packet sent to the device.
         */
        const val LOG_COMMANDS = false

        /**
         * Log the method calls.
         */
        const val LOG_METHODS = false

        /**
         * Log the notifications information for every packet received from the device.
         */
        const val LOG_NOTIFICATIONS = false

        /**
         * Log the responses information for every packet received from the device.
         */
        const val LOG_RESPONSES = true
    }

    /**
     * List of commands.
     */
    private object COMMANDS
    {
        // These are the command bytes given to sendPacket; onResponse does not branch on them, so
        // responses to all three are handled the same way.
        const val SET_LED_SWITCH = 0x10
        const val SET_LIGHTING_EFFECT = 0x28
        const val SET_POWER_SAVING = 0x37
    }

    override fun onStarted()
    {
        Logger.log(LOG_METHODS, TAG, "onStarted")

        // The map is keyed by feature value, so any listener already stored under this value is
        // replaced; onStopped removes the entry with the same key.
        PacketTimeOutManager.listeners[QTILFeature.SAVE_DEVICE_V1.value] = ::onTimeOut
    }

    override fun onStopped()
    {
        Logger.log(LOG_METHODS, TAG, "onStopped")

        PacketTimeOutManager.listeners.remove(QTILFeature.SAVE_DEVICE_V1.value)
    }

    override fun onNotification(packet: NotificationPacket)
    {
        // Notifications are not dispatched by command here; this log call is all the handling they
        // get.
        Logger.log(LOG_NOTIFICATIONS, TAG, "onNotification",
                   "Feature: ${toHexString(packet.feature)}" +
                           ", Command: ${toHexString(packet.command)}" +
                           ", Payload: ${toHexString(packet.payload)}" +
                           ", Packet: ${toHexString(packet.bytes)}")
    }

    override fun onResponse(response: ResponsePacket, sent: CommandPacket?)
    {
        // Response payloads are not decoded or forwarded anywhere; callers get no result beyond
        // this log entry.
        Logger.log(LOG_RESPONSES, TAG, "onResponse",
                   "Feature: ${toHexString(response.feature)}" +
                           ", Command: ${toHexString(response.command)}" +
                           ", Payload: ${toHexString(response.payload)}" +
                           ", Packet: ${toHexString(response.bytes)}")
    }

    override fun onError(errorPacket: ErrorPacket, sent: CommandPacket?)
    {
        // sent may be null, and the safe call then makes the Sent field render as the text null.
        Logger.log(false, TAG, "onError",
                   "Feature: ${toHexString(errorPacket.feature)}" +
                           ", Command: ${toHexString(errorPacket.command)}" +
                           ", Payload: ${toHexString(errorPacket.payload)}" +
                           ", ErrorStatus: ${errorPacket.v3ErrorStatus}" +
                           ", Sent: ${sent?.bytes?.let { toHexString(it) }}" +
                           ", Response: ${toHexString(errorPacket.bytes)}")
    }

    override fun onFailed(packet: GaiaPacket, reason: Reason)
    {
        // The unchecked cast throws ClassCastException if a packet that is not an AsusPacket
        // reaches this method.
        val asusPacket = packet as AsusPacket
        Logger.log(false, TAG, "onFailed" ,
                   "Feature: ${toHexString(asusPacket.feature)}" +
                           ", Command: ${toHexString(asusPacket.command)}" +
                           ", Payload: ${toHexString(asusPacket.payload)}" +
                           ", Reason: $reason" +
                           ", Sent: ${toHexString(asusPacket.bytes)}")
    }

    /**
     * Set the power saving data.
     * @param data the data.
     */
    fun setPowerSaving(data: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "setPowerSaving")
        // The data array is sent as the payload without any length or content check here; the same
        // holds for the other two setters.
        sendPacket(COMMANDS.SET_POWER_SAVING, data)
    }

    /**
     * Set the lighting effect data.
     * @param data the data.
     */
    fun setLightingEffect(data: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "setLightingEffect")
        sendPacket(COMMANDS.SET_LIGHTING_EFFECT, data)
    }

    /**
     * Set the LED switch data.
     * @param data the data.
     */
    fun setLEDSwitch(data: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "setLEDSwitch")
        sendPacket(COMMANDS.SET_LED_SWITCH, data)
    }

}
