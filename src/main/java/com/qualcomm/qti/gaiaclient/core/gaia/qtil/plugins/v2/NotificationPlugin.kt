/*
 * Receives notifications that the device pushes on the NOTIFICATION_V2 feature and republishes
 * them. onResponse matches the incoming command code against NOTIFICATIONS and passes the raw
 * payload to GetInfoPublisher or MultiPointPublisher. Touch events are additionally gated on
 * NotificationUsbManager.audioManager. onStarted registers the timeout listener and both
 * publishers; onStopped removes the listener and unregisters the info publisher. This class sends
 * no requests of its own, and its failures are only logged.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.plugin.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.AsusPluginV2
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacketV2
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.PacketTimeOutManager
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.publications.publishers.GetInfoPublisher
import com.qualcomm.qti.gaiaclient.core.publications.publishers.MultiPointPublisher
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * NotificationPlugin: a plugin used to notify the app of any devices status changed such as
 * batteries, power-saving, link, pairing, touch trigger, etc
 *
 * @see [AsusPluginV2]
 * @see [GetInfoPublisher]
 * @see [MultiPointPublisher]
 */
class NotificationPlugin(sender: GaiaSender) :
    AsusPluginV2(QTILFeature.NOTIFICATION_V2.value, sender) {

    /**
     * Several codes match GetPlugin's command codes; for example, 0x12 is battery level in both,
     * carried on different features. SW_MODE_CHANGED, GAMING_MODE_CHANGED, DEMO_MODE_CHANGED,
     * POWER_SAVING_STATUS_CHANGED and NOTIFICATION_OF_RESET_TO_FACTORY_DEFAULT have no branch in
     * onResponse, so they are logged and ignored.
     */
    private object NOTIFICATIONS {
        const val CONNECTION_STATUS_CHANGED = 0x01
        const val SW_MODE_CHANGED = 0x33
        const val LED_SWITCH_CHANGED = 0x30
        const val GAMING_MODE_CHANGED = 0x40
        const val DEMO_MODE_CHANGED = 0x41
        const val TOUCH_TRIGGERED = 0x43
        const val CHARGING_STATUS_CHANGED = 0x11
        const val BATTERY_LEVEL_CHANGED = 0x12
        const val POWER_SAVING_STATUS_CHANGED = 0x13
        const val NOTIFICATION_OF_RESET_TO_FACTORY_DEFAULT = 0x50
        const val LINK_HISTORY_CHANGED = 0x70
        const val PAIRING_STATUS_CHANGED_CHANGED = 0x72
    }

    companion object {
        /**
         * The same switches as in GetPlugin; with LOG_RESPONSES on, every incoming notification is
         * logged.
         */
        const val TAG = "NotificationPlugin"
        const val LOG_RESPONSES = true
        const val LOG_NOTIFICATIONS = false
        const val LOG_COMMANDS = false
        const val LOG_METHODS = false
    }

    /**
     * Mark: Publisher
     */
    private val getInfoPublisher = GetInfoPublisher()
    /**
     * These publisher instances are separate from GetPlugin's, so each plugin registers its own
     * with the publication manager.
     */
    private val multiPointPublisher = MultiPointPublisher()

    /** Mark: Override methods */
    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        // The timeout listener is keyed by this feature's value, which differs from GetPlugin's
        // key, so the two plugins' entries exist side by side.
        PacketTimeOutManager.listeners[QTILFeature.NOTIFICATION_V2.value] = ::onTimeOut
        /**
         * Mark: Observer
         */
        GaiaClientService.publicationManager?.register(getInfoPublisher)
        GaiaClientService.publicationManager?.register(multiPointPublisher)
    }

    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        PacketTimeOutManager.listeners.remove(QTILFeature.NOTIFICATION_V2.value)
        /**
         * Mark: Observer
         */
        GaiaClientService.publicationManager?.unregister(getInfoPublisher)
    }

    /**
     * The sent argument is not read. Notifications are matched on command code only, and the log
     * omits the sent packet.
     */
    override fun onResponse(response: AsusPacketV2, sent: AsusPacketV2?) {
        Logger.log(LOG_RESPONSES, TAG, "onResponse", "Feature: ${HexUtils.toHexString(response.feature)}, Command: ${HexUtils.toHexString(response.command)}, Payload: ${HexUtils.toHexString(response.payload)}, Packet: ${HexUtils.toHexString(response.bytes)}")
        when(response.command) {
            NOTIFICATIONS.TOUCH_TRIGGERED -> {
                // Touch triggers are only published while the USB audio manager is available
                if (NotificationUsbManager.audioManager != null) {
                    getInfoPublisher.publishTouchTrigger(response.payload)
                }
            }
            // Each branch forwards the raw payload; this class does not parse it.
            NOTIFICATIONS.CHARGING_STATUS_CHANGED -> getInfoPublisher.publishChargingStatusChanged(response.payload)
            NOTIFICATIONS.BATTERY_LEVEL_CHANGED -> getInfoPublisher.publishBatteryLevelChanged(response.payload)
            NOTIFICATIONS.LINK_HISTORY_CHANGED -> multiPointPublisher.publishLinkHistoryChanged(response.payload)
            NOTIFICATIONS.CONNECTION_STATUS_CHANGED -> getInfoPublisher.publishConnectionStatusChanged(response.payload)
            NOTIFICATIONS.LED_SWITCH_CHANGED -> getInfoPublisher.publishLedSwitchChanged(response.payload)
            // Link-history and pairing changes go to the multipoint publisher, and the other
            // handled codes go to the info publisher.
            NOTIFICATIONS.PAIRING_STATUS_CHANGED_CHANGED -> multiPointPublisher.publishPairingStatusChanged(response.payload)
        }
    }

    override fun onFailed(packet: GaiaPacket, reason: Reason) {
        // Only logs. Unlike GetPlugin, this publishes no status code and reads the fields from
        // GaiaPacket directly, without a cast.
        Logger.logE(LOG_METHODS, TAG, "onFailed", "Feature: ${HexUtils.toHexString(packet.feature)}, Command: ${HexUtils.toHexString(packet.command)}, Payload: ${HexUtils.toHexString(packet.payload)}, Reason: $reason, Sent: ${HexUtils.toHexString(packet.bytes)}")
    }
}
