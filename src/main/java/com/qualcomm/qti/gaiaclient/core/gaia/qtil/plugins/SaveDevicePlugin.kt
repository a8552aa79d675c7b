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

// 作用：保存设备设置
class SaveDevicePlugin(sender: GaiaSender): QTILPlugin(QTILFeature.SAVE_DEVICE, sender) {

    /**
     * Contains the command ids of this feature.
     */
    private object COMMANDS {
        /**
         * Command ids are sent as given to sendPacket; they must stay unique within this feature
         * so responses and errors can be matched to the command that caused them.
         */
        const val SET_POWER_SAVING = 0x0037

        const val SET_LIGHTING_EFFECT = 0x0028

        const val SET_LED_SWITCH = 0x0010
    }

    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        // The timeout listener is keyed by the feature value, so only one handler per feature can
        // be registered; registering again replaces the earlier one.
        PacketTimeOutManager.listeners[QTILFeature.SAVE_DEVICE.value] = ::onTimeOut
    }

    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        // Removing the entry on stop keeps timeouts for this feature from reaching a plugin that
        // is no longer running.
        PacketTimeOutManager.listeners.remove(QTILFeature.SAVE_DEVICE.value)
    }

    // 通知数据包
    override fun onNotification(packet: NotificationPacket) {
        Logger.log(LOG_NOTIFICATIONS, TAG, "onNotification", "Feature: ${HexUtils.toHexString(packet.feature)}, Command: ${HexUtils.toHexString(packet.command)}, Payload: ${HexUtils.toHexString(packet.payload)}, Packet: ${HexUtils.toHexString(packet.bytes)}")
    }

    // 响应数据包
    override fun onResponse(response: ResponsePacket, sent: CommandPacket?) {
        // Only responses are logged by default, because LOG_RESPONSES is the one flag set to true.
        Logger.log(LOG_RESPONSES, TAG, "onResponse", "Feature: ${HexUtils.toHexString(response.feature)}, Command: ${HexUtils.toHexString(response.command)}, Payload: ${HexUtils.toHexString(response.payload)}, Packet: ${HexUtils.toHexString(response.bytes)}")
    }

    // 错误数据包
    override fun onError(errorPacket: ErrorPacket, sent: CommandPacket?) {
        // Errors are logged under LOG_METHODS, which is false, so this line prints nothing unless
        // that flag is turned on.
        Logger.log(LOG_METHODS, TAG, "onError", "Feature: ${HexUtils.toHexString(errorPacket.feature)}, Command: ${HexUtils.toHexString(errorPacket.command)}, Payload: ${HexUtils.toHexString(errorPacket.payload)}, ErrorStatus: ${errorPacket.v3ErrorStatus}, Sent: ${sent?.bytes?.let{ HexUtils.toHexString(it) }}, Response: ${HexUtils.toHexString(errorPacket.bytes)}")
    }

    // 失败数据包
    override fun onFailed(packet: GaiaPacket, reason: Reason) {
        // This is an unchecked cast: any packet that is not an AsusPacket throws
        // ClassCastException here instead of being logged.
        val asusPacket = packet as AsusPacket
        Logger.log(LOG_METHODS, TAG, "onFailed", "Feature: ${HexUtils.toHexString(asusPacket.feature)}, Command: ${HexUtils.toHexString(asusPacket.command)}, Payload: ${HexUtils.toHexString(packet.payload)}, Reason: $reason, Sent: ${HexUtils.toHexString(packet.bytes)}")
    }

    /**
     * Set the power saving state of the device
     * @param data power saving state parameter
     */
    fun setPowerSaving(data: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "setPowerSaving")
        // The payload bytes are passed through unchanged; this plugin does no length or range
        // check on them.
        sendPacket(COMMANDS.SET_POWER_SAVING, data)
    }

    /**
     * Set the lighting effect of the device
     * @param data lighting effect parameter
     */
    fun setLightingEffect(data: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "setLightingEffect")
        sendPacket(COMMANDS.SET_LIGHTING_EFFECT, data)
    }

    /**
     * Set the LED switch status of the device
     * @param data LED switch status parameter
     */
    fun setLEDSwitch(data: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "setLEDSwitch")
        sendPacket(COMMANDS.SET_LED_SWITCH, data)
    }

    /**
     * These flags are compile-time constants, so changing one needs a rebuild; LOG_COMMANDS is not
     * read in this class.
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
        const val TAG = "SaveDevicePlugin"

    }

}
