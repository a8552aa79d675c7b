/*
 * Drives a device feature that either stores the LED settings in flash or restores the default
 * settings, by sending two commands with no payload through the sender given to the constructor.
 * Starting the plugin maps the SET_FLASH feature value to this plugin's onTimeOut in the shared
 * PacketTimeOutManager.listeners table, and stopping removes that entry, so timeouts are routed
 * here only between those two calls. Notifications, responses, errors and failures that come back
 * are only written to the log, and no state is kept or changed. Each log call is gated by one of
 * the flags in the companion object.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins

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

// 作用：将LED设置保存到闪存或恢复默认设置
class SetFlashPlugin(sender: GaiaSender): QTILPlugin(QTILFeature.SET_FLASH, sender) {

    /**
     * Contains the command ids of this feature.
     */
    private object COMMANDS {

        const val SAVE_LED_SETTINGS_TO_FLASH = 0x0055

        const val RESET_TO_DEFAULT = 0x0040
    }

    /**
     * The table is keyed by feature value, so starting again replaces this feature's entry instead
     * of adding a second one.
     */
    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        PacketTimeOutManager.listeners[QTILFeature.SET_FLASH.value] = ::onTimeOut
    }

    /**
     * Removes the entry by key, whichever listener is currently stored for SET_FLASH.
     */
    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        PacketTimeOutManager.listeners.remove(QTILFeature.SET_FLASH.value)
    }

    // 通知数据包
    override fun onNotification(packet: NotificationPacket) {
        Logger.log(LOG_NOTIFICATIONS, TAG, "onNotification", "Feature: ${HexUtils.toHexString(packet.feature)}, Command: ${HexUtils.toHexString(packet.command)}, Payload: ${HexUtils.toHexString(packet.payload)}, Packet: ${HexUtils.toHexString(packet.bytes)}")
    }

    // 响应数据包
    override fun onResponse(response: ResponsePacket, sent: CommandPacket?) {
        // Logged under LOG_RESPONSES, the only flag in the companion object set to true.
        Logger.log(LOG_RESPONSES, TAG, "onResponse", "Feature: ${HexUtils.toHexString(response.feature)}, Command: ${HexUtils.toHexString(response.command)}, Payload: ${HexUtils.toHexString(response.payload)}, Packet: ${HexUtils.toHexString(response.bytes)}")
    }

    // 错误数据包
    override fun onError(errorPacket: ErrorPacket, sent: CommandPacket?) {
        // When sent is null, the Sent field prints the text null, because the safe call yields
        // null inside the template.
        Logger.log(LOG_METHODS, TAG, "onError", "Feature: ${HexUtils.toHexString(errorPacket.feature)}, Command: ${HexUtils.toHexString(errorPacket.command)}, Payload: ${HexUtils.toHexString(errorPacket.payload)}, ErrorStatus: ${errorPacket.v3ErrorStatus}, Sent: ${sent?.bytes?.let{ HexUtils.toHexString(it) }}, Response: ${HexUtils.toHexString(errorPacket.bytes)}")
    }

    // 失败数据包
    override fun onFailed(packet: GaiaPacket, reason: Reason) {
        // Precondition: the failed packet must be an AsusPacket so its feature and command can be
        // read, and any other GaiaPacket makes this cast throw a ClassCastException.
        val asusPacket = packet as AsusPacket
        Logger.log(LOG_METHODS, TAG, "onFailed", "Feature: ${HexUtils.toHexString(asusPacket.feature)}, Command: ${HexUtils.toHexString(asusPacket.command)}, Payload: ${HexUtils.toHexString(packet.payload)}, Reason: $reason, Sent: ${HexUtils.toHexString(packet.bytes)}")
    }

    /**
     * Save all LED settings to flash
     */
    fun saveLEDSettingsToFlash() {
        Logger.log(LOG_METHODS, TAG, "saveLEDSettingsToFlash")
        // Uses the sendPacket call without a payload, so the command id alone identifies the
        // request.
        sendPacket(COMMANDS.SAVE_LED_SETTINGS_TO_FLASH)
    }

    /**
     * Reset the settings to default
     */
    fun resetToDefault() {
        Logger.log(LOG_METHODS, TAG, "resetToDefault")
        // Like saveLEDSettingsToFlash, this sends no payload, and nothing here waits for or checks
        // the device's reply.
        sendPacket(COMMANDS.RESET_TO_DEFAULT)
    }

    /**
     * These flags are compile-time constants, so changing which events are logged requires a
     * rebuild.
     */
    companion object {

        /**
         * Indicates if the features methods should be logged.
         */
        const val LOG_METHODS = false

        /**
         * Indicates if incoming commands should be logged.
         */
        const val LOG_COMMANDS = false

        /**
         * Indicates if incoming responses should be logged.
         */
        const val LOG_RESPONSES = true

        /**
         * Indicates if incoming notifications should be logged.
         */
        const val LOG_NOTIFICATIONS = false

        /**
         * The log tag.
         */
        const val TAG = "SetFlashPlugin"

    }

}
