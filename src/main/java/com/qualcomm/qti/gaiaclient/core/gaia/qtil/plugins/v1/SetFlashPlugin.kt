/*
 * Sends two payload-free commands for the set-flash feature through the inherited sendPacket, and
 * only logs whatever comes back, keeping no state of its own. onStarted puts this plugin's
 * onTimeOut into PacketTimeOutManager's shared listeners map under the feature value, and
 * onStopped removes that entry, so time-outs are routed here only between those two calls. Replies
 * reach onResponse, onError or onFailed, and each of them just builds a hex dump of the packet and
 * hands it to Logger.log with one of the flags below.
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
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Plugin to interact with the features provided by the set flash feature.
 */
class SetFlashPlugin(sender: GaiaSender) : QTILPlugin(QTILFeature.SET_FLASH_V1, sender) {

    companion object {
        // Tag for LOGs.
        const val TAG = "SetFlashPlugin"

        // Flags to log (or not) communication for callbacks.
        const val LOG_RESPONSES = true
        const val LOG_NOTIFICATIONS = false
        const val LOG_COMMANDS = false
        /**
         * LOG_METHODS also gates the onError and onFailed logs, not just the method traces, while
         * LOG_COMMANDS is not read anywhere here.
         */
        const val LOG_METHODS = false
    }

    /**
     * Set of available commands for the feature.
     */
    private object COMMANDS {
        // Commands to not overlap QTILCommands values.
        // Only declared commands will be used by the plugin.

        // Actions.
        const val RESET_TO_DEFAULT = 0x40
        const val SAVE_LED_SETTINGS_TO_FLASH = 0x55
    }

    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        // The map is keyed only by feature value, so this assignment replaces any listener already
        // stored for SET_FLASH_V1, for example one from another started instance.
        PacketTimeOutManager.listeners[QTILFeature.SET_FLASH_V1.value] = ::onTimeOut
    }

    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        // Removal is by key alone, so it also drops a listener that a different instance stored
        // under the same feature value.
        PacketTimeOutManager.listeners.remove(QTILFeature.SET_FLASH_V1.value)
    }

    override fun onNotification(packet: NotificationPacket) {
        Logger.log(LOG_NOTIFICATIONS, TAG, "onNotification",
                "Feature: ${HexUtils.toHexString(packet.feature)}, "
                        + "Command: ${HexUtils.toHexString(packet.command)}, "
                        + "Payload: ${HexUtils.toHexString(packet.payload)}, "
                        + "Packet: ${HexUtils.toHexString(packet.bytes)}")
    }

    /**
     * Neither the payload nor sent is parsed, so save and reset report nothing to callers beyond
     * this log line.
     */
    override fun onResponse(response: ResponsePacket, sent: CommandPacket?) {
        Logger.log(LOG_RESPONSES, TAG, "onResponse",
                "Feature: ${HexUtils.toHexString(response.feature)}, "
                        + "Command: ${HexUtils.toHexString(response.command)}, "
                        + "Payload: ${HexUtils.toHexString(response.payload)}, "
                        + "Packet: ${HexUtils.toHexString(response.bytes)}")
    }

    override fun onError(errorPacket: ErrorPacket, sent: CommandPacket?) {
        // When sent is null the safe-call chain yields null, and the template prints the text
        // "null" after "Sent:".
        Logger.log(LOG_METHODS, TAG, "onError",
                "Feature: ${HexUtils.toHexString(errorPacket.feature)}, "
                        + "Command: ${HexUtils.toHexString(errorPacket.command)}, "
                        + "Payload: ${HexUtils.toHexString(errorPacket.payload)}, "
                        + "ErrorStatus: ${errorPacket.v3ErrorStatus}, "
                        + "Sent: ${sent?.bytes?.let { HexUtils.toHexString(it) }}, "
                        + "Response: ${HexUtils.toHexString(errorPacket.bytes)}")
    }

    override fun onFailed(packet: GaiaPacket, reason: Reason) {
        // The message is built before Logger.log runs, whatever the flag says, and the cast
        // requires packet to be an AsusPacket.
        Logger.log(LOG_METHODS, TAG, "onFailed",
                "Feature: ${HexUtils.toHexString((packet as AsusPacket).feature)}, "
                        + "Command: ${HexUtils.toHexString(packet.command)}, "
                        + "Payload: ${HexUtils.toHexString(packet.payload)}, "
                        + "Reason: ${reason}, "
                        + "Sent: ${HexUtils.toHexString(packet.bytes)}")
    }

    /**
     * Saves the current LED configuration to flash memory.
     */
    fun saveLEDSettingsToFlash() {
        Logger.log(LOG_METHODS, TAG, "saveLEDSettingsToFlash")
        // Only the command id is passed, with no payload, and nothing is returned; any reply is
        // handled later by the callbacks above.
        sendPacket(COMMANDS.SAVE_LED_SETTINGS_TO_FLASH)
    }

    /**
     * Requests a reset to the default settings.
     */
    fun resetToDefault() {
        Logger.log(LOG_METHODS, TAG, "resetToDefault")
        // Like saveLEDSettingsToFlash, this sends a bare command and does not wait for or check
        // the device's reply.
        sendPacket(COMMANDS.RESET_TO_DEFAULT)
    }
}
