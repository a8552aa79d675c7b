package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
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
import com.qualcomm.qti.gaiaclient.core.publications.publishers.MultiPointPublisher
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils.toHexString
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Implementation the MultiPoint request.
 * @param sender the [GaiaSender] to use to send packets.
 */
class MultiPointPlugin(sender: GaiaSender) : QTILPlugin(QTILFeature.MULTI_POINT_V1, sender)
{

    companion object
    {
        /**
         * The tag for this class.
         */
        const val TAG = "MultiPointPlugin"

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
        // These values are sent as the command of the packet and also matched against the command
        // of incoming responses, so each must stay unique within this object.
        const val GET_LINK_HISTORY = 0x00
        const val GET_HOST_NAME = 0x01
        const val PAIRING = 0x02
        const val CONNECT = 0x03
        const val DISCONNECT = 0x04
        const val DELETE_HISTORY = 0x05
        const val CANCEL_PAIRING = 0x06
    }

    /**
     * List of notifications.
     */
    private object NOTIFICATIONS
    {
        // The gap at 0x01 is intentional in the sense that only these two values are handled; any
        // other notification is ignored.
        const val LINK_HISTORY_CHANGED = 0x00
        const val PAIRING_STATUS_CHANGED = 0x02
    }

    /**
     * The publisher used to broadcast information about MultiPoint.
     */
    private val multiPointPublisher = MultiPointPublisher()

    override fun onStarted()
    {
        Logger.log(LOG_METHODS, TAG, "onStarted")

        // Registers this plugin's timeout handler under its feature value, so a packet of this
        // feature that times out is reported through onTimeOut; onStopped removes the same key,
        // and a second plugin using the same value would replace this entry.
        PacketTimeOutManager.listeners[QTILFeature.MULTI_POINT_V1.value] = ::onTimeOut

        // The publication manager may not be available.
        GaiaClientService.publicationManager?.register(multiPointPublisher)
    }

    override fun onStopped()
    {
        Logger.log(LOG_METHODS, TAG, "onStopped")

        // Removed with the same key used in onStarted so that no timeout is routed to a stopped
        // plugin.
        PacketTimeOutManager.listeners.remove(QTILFeature.MULTI_POINT_V1.value)

        // The publication manager may not be available.
        GaiaClientService.publicationManager?.unregister(multiPointPublisher)
    }

    override fun onNotification(packet: NotificationPacket)
    {
        Logger.log(LOG_NOTIFICATIONS, TAG, "onNotification",
                   "Feature: ${toHexString(packet.feature)}" +
                           ", Command: ${toHexString(packet.command)}" +
                           ", Payload: ${toHexString(packet.payload)}" +
                           ", Packet: ${toHexString(packet.bytes)}")

        // Notification command values share a number space apart from COMMANDS: 0x00 here is a
        // link history change, not a GET_LINK_HISTORY reply. Any other value is ignored with
        // nothing published.
        when (packet.command)
        {
            NOTIFICATIONS.LINK_HISTORY_CHANGED -> multiPointPublisher.publishLinkHistoryChanged(packet.payload)
            NOTIFICATIONS.PAIRING_STATUS_CHANGED -> multiPointPublisher.publishPairingStatusChanged(packet.payload)
        }
    }

    override fun onResponse(response: ResponsePacket, sent: CommandPacket?)
    {
        Logger.log(LOG_RESPONSES, TAG, "onResponse",
                   "Feature: ${toHexString(response.feature)}" +
                           ", Command: ${toHexString(response.command)}" +
                           ", Payload: ${toHexString(response.payload)}" +
                           ", Packet: ${toHexString(response.bytes)}")

        // Routing uses only the response's command value, so each response reaches the publisher
        // matching the request that used the same value; unknown values are dropped silently and
        // the payload is passed through unparsed.
        when (response.command)
        {
            COMMANDS.GET_LINK_HISTORY -> multiPointPublisher.publishGetLinkHistoryResponse(response.payload)
            COMMANDS.GET_HOST_NAME -> multiPointPublisher.publishGetHostNameResponse(response.payload)
            COMMANDS.PAIRING -> multiPointPublisher.publishPairingResponse(response.payload)
            COMMANDS.CONNECT -> multiPointPublisher.publishConnectResponse(response.payload)
            COMMANDS.DISCONNECT -> multiPointPublisher.publishDisconnectResponse(response.payload)
            COMMANDS.DELETE_HISTORY -> multiPointPublisher.publishDeleteHistoryResponse(response.payload)
            COMMANDS.CANCEL_PAIRING -> multiPointPublisher.publishCancelPairingResponse(response.payload)
        }
    }

    override fun onError(errorPacket: ErrorPacket, sent: CommandPacket?)
    {
        // The flag is false, so the error is only reported if Logger.logE prints regardless of the
        // flag; nothing is published to listeners on error.
        Logger.logE(false, TAG, "onError",
                    "Feature: ${toHexString(errorPacket.feature)}" +
                            ", Command: ${toHexString(errorPacket.command)}" +
                            ", Payload: ${toHexString(errorPacket.payload)}" +
                            ", ErrorStatus: ${errorPacket.v3ErrorStatus}" +
                            ", Sent: ${sent?.bytes?.let { toHexString(it) }}" +
                            ", Response: ${toHexString(errorPacket.bytes)}")
    }

    override fun onFailed(packet: GaiaPacket, reason: Reason)
    {
        // The unchecked cast throws ClassCastException if a packet of another type is reported as
        // failed for this plugin.
        val asusPacket = packet as AsusPacket
        Logger.logE(false, TAG, "onFailed" ,
                    "Feature: ${toHexString(asusPacket.feature)}" +
                            ", Command: ${toHexString(asusPacket.command)}" +
                            ", Payload: ${toHexString(asusPacket.payload)}" +
                            ", Reason: $reason" +
                            ", Sent: ${toHexString(asusPacket.bytes)}")
    }

    /**
     * Asks for the device's link history. The response is published through the [MultiPointPublisher].
     */
    fun getLinkHistory()
    {
        Logger.log(LOG_COMMANDS, TAG, "getLinkHistory")
        // Sent with no payload; the result arrives later through onResponse.
        sendPacket(COMMANDS.GET_LINK_HISTORY)
    }

    /**
     * Asks for the device's host name. The response is published through the [MultiPointPublisher].
     *
     * @param address the address of the device in the link history.
     */
    fun getHostName(address: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "getHostName")
        // The address is sent as the payload as given, with no length check; it is expected to
        // identify an entry from the link history.
        sendPacket(COMMANDS.GET_HOST_NAME, address)
    }

    /**
     * Asks to start pairing mode. The response is published through the [MultiPointPublisher].
     */
    fun pairing()
    {
        Logger.log(LOG_COMMANDS, TAG, "pairing")
        sendPacket(COMMANDS.PAIRING)
    }

    /**
     * Asks to connect to a device. The response is published through the [MultiPointPublisher].
     *
     * @param address the address of the device in the link history.
     */
    fun connect(address: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "connect")
        sendPacket(COMMANDS.CONNECT, address)
    }

    /**
     * Asks to disconnect to a device. The response is published through the [MultiPointPublisher].
     *
     * @param address the address of the device in the link history.
     */
    fun disconnect(address: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "disconnect")
        sendPacket(COMMANDS.DISCONNECT, address)
    }

    /**
     * Asks to delete a device link history. The response is published through the [MultiPointPublisher].
     *
     * @param address the address of the device in the link history.
     */
    fun deleteHistory(address: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "deleteHistory")
        sendPacket(COMMANDS.DELETE_HISTORY, address)
    }

    /**
     * Asks to cancel the pairing mode. The response is published through the [MultiPointPublisher].
     */
    fun cancelPairing()
    {
        Logger.log(LOG_COMMANDS, TAG, "cancelPairing")
        sendPacket(COMMANDS.CANCEL_PAIRING)
    }

}
