/*
 * Sends multipoint commands to the device and turns the replies and notifications into
 * publications on its own MultiPointPublisher. Public command methods pass a command code, and
 * sometimes a device address, to sendPacket. onResponse and onNotification dispatch on the
 * packet's command byte to private parsers. Each parser decodes the payload and publishes the
 * result, or logs when the payload is too short. onStarted registers the publisher and a timeout
 * listener, and onStopped removes both, so the two calls must pair. Errors and failed sends are
 * only logged and are never published.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.CommandPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.ErrorPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.NotificationPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.ResponsePacket
import com.qualcomm.qti.gaiaclient.core.data.plugin.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.PacketTimeOutManager
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.MultiPoint
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.publications.publishers.MultiPointPublisher
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class MultiPointPlugin(sender: GaiaSender) : QTILPlugin(QTILFeature.MULTI_POINT, sender) {

    companion object {
        const val TAG = "MultiPointPlugin"

        /**
         * Each flag is the first argument of its Logger calls; onError, onFailed and the
         * single-byte response parsers all pass LOG_METHODS rather than LOG_RESPONSES.
         */
        const val LOG_METHODS = false
        const val LOG_NOTIFICATIONS = false
        const val LOG_COMMANDS = false
        const val LOG_RESPONSES = true
    }

    /**
     * These codes are both the command byte sent by the public methods and the value onResponse
     * matches against response.command.
     */
    private object COMMANDS {
        const val GET_LINK_HISTORY = 0x00
        const val GET_HOST_NAME = 0x01
        const val PAIRING = 0x02
        const val CONNECT = 0x03
        const val DISCONNECT = 0x04
        const val DELETE_HISTORY = 0x05
        const val CANCEL_PAIRING = 0x06
    }

    /**
     * These codes overlap COMMANDS only by value. Here 0x02 means a pairing status change, while
     * in onResponse it means the PAIRING reply; no notification uses 0x01.
     */
    private object NOTIFICATIONS {
        const val LINK_HISTORY_CHANGED = 0x00
        const val PAIRING_STATUS_CHANGED = 0x02
    }

    /**
     * The plugin owns this publisher, and it only reaches the publication manager between
     * onStarted and onStopped.
     */
    private val multiPointPublisher = MultiPointPublisher()

    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        // The listener is stored under this feature's value, and onStopped removes that same key.
        PacketTimeOutManager.listeners[QTILFeature.MULTI_POINT.value] = ::onTimeOut
        // With ?., nothing is registered if there is no publication manager, and the unregister in
        // onStopped is skipped the same way.
        GaiaClientService.getPublicationManager()?.register(multiPointPublisher)
    }

    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        PacketTimeOutManager.listeners.remove(QTILFeature.MULTI_POINT.value)
        GaiaClientService.getPublicationManager()?.unregister(multiPointPublisher)
    }

    override fun onNotification(packet: NotificationPacket) {
        Logger.log(
            LOG_NOTIFICATIONS,
            TAG,
            "onNotification",
            "Feature: ${HexUtils.toHexString(packet.feature)}, Command: ${HexUtils.toHexString(packet.command)}, Payload: ${HexUtils.toHexString(packet.payload)}, Packet: ${HexUtils.toHexString(packet.bytes)}"
        )

        // The when has no else branch, so unknown notification codes are dropped without a log.
        when (packet.command) {
            NOTIFICATIONS.LINK_HISTORY_CHANGED -> {
                publishLinkHistoryChanged(packet.payload)
            }

            NOTIFICATIONS.PAIRING_STATUS_CHANGED -> {
                publishPairingStatusChanged(packet.payload)
            }
        }
    }

    override fun onResponse(response: ResponsePacket, sent: CommandPacket?) {
        Logger.log(
            LOG_RESPONSES,
            TAG,
            "onResponse",
            "Feature: ${HexUtils.toHexString(response.feature)}, Command: ${HexUtils.toHexString(response.command)}, Payload: ${HexUtils.toHexString(response.payload)}, Packet: ${HexUtils.toHexString(response.bytes)}"
        )

        // Matching uses only the response's command byte; the sent packet is not used, and unknown
        // codes are ignored.
        when (response.command) {
            COMMANDS.GET_LINK_HISTORY -> {
                publishGetLinkHistoryResponse(response.payload)
            }

            COMMANDS.GET_HOST_NAME -> {
                publishGetHostNameResponse(response.payload)
            }

            COMMANDS.PAIRING -> {
                publishPairingResponse(response.payload)
            }

            COMMANDS.CONNECT -> {
                publishConnectResponse(response.payload)
            }

            COMMANDS.DISCONNECT -> {
                publishDisconnectResponse(response.payload)
            }

            COMMANDS.DELETE_HISTORY -> {
                publishDeleteHistoryResponse(response.payload)
            }

            COMMANDS.CANCEL_PAIRING -> {
                publishCancelPairingResponse(response.payload)
            }
        }
    }

    /**
     * Errors are logged only, and nothing is published, so subscribers get no result for a
     * rejected command.
     */
    override fun onError(errorPacket: ErrorPacket, sent: CommandPacket?) {
        val feature = HexUtils.toHexString(errorPacket.feature)
        val command = HexUtils.toHexString(errorPacket.command)
        val payload = HexUtils.toHexString(errorPacket.payload)
        val errorCode = errorPacket.v3ErrorStatus
        // When no sent packet is known, this is null, and the string template logs it as "null".
        val sentPacket = sent?.bytes?.let { HexUtils.toHexString(it) }
        val responsePacket = HexUtils.toHexString(errorPacket.bytes)
        Logger.logE(
            LOG_METHODS,
            TAG,
            "onError",
            "Feature: $feature, Command: $command, Payload: $payload, ErrorStatus: $errorCode, Sent: $sentPacket, Response: $responsePacket"
        )
    }

    override fun onFailed(packet: GaiaPacket, reason: Reason) {
        // This assumes every failed packet is an AsusPacket; any other GaiaPacket makes this cast
        // throw ClassCastException.
        val asusPacket = packet as AsusPacket
        val feature = HexUtils.toHexString(asusPacket.feature)
        val command = HexUtils.toHexString(asusPacket.command)
        val payload = HexUtils.toHexString(packet.payload)
        val sentPacket = HexUtils.toHexString(packet.bytes)
        Logger.logE(
            LOG_METHODS,
            TAG,
            "onFailed",
            "Feature: $feature, Command: $command, Payload: $payload, Reason: $reason, Sent: $sentPacket"
        )
    }

    /**
     * The command is sent with no payload, and the reply is parsed by
     * publishGetLinkHistoryResponse.
     */
    fun getLinkHistory() {
        Logger.log(LOG_COMMANDS, TAG, "getLinkHistory")
        sendPacket(COMMANDS.GET_LINK_HISTORY)
    }

    /**
     * The address bytes are sent unchanged as the payload. The reply is expected to start with a
     * 6-byte address and is parsed by publishGetHostNameResponse.
     */
    fun getHostName(address: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "getHostName")
        sendPacket(COMMANDS.GET_HOST_NAME, address)
    }

    /**
     * Like cancelPairing, this sends no payload, and the reply is a single flag byte.
     */
    fun pairing() {
        Logger.log(LOG_COMMANDS, TAG, "pairing")
        sendPacket(COMMANDS.PAIRING)
    }

    /**
     * Connect, disconnect and deleteHistory all send the given address as the whole payload and
     * get a single-byte result.
     */
    fun connect(address: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "connect")
        sendPacket(COMMANDS.CONNECT, address)
    }

    fun disconnect(address: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "disconnect")
        sendPacket(COMMANDS.DISCONNECT, address)
    }

    fun deleteHistory(address: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "deleteHistory")
        sendPacket(COMMANDS.DELETE_HISTORY, address)
    }

    fun cancelPairing() {
        Logger.log(LOG_COMMANDS, TAG, "cancelPairing")
        sendPacket(COMMANDS.CANCEL_PAIRING)
    }

    /**
     * Each device record is 8 bytes, and integer division drops any tail. For example, a 20-byte
     * payload yields 2 records and ignores the last 4 bytes. Fewer than 8 bytes, including an
     * empty payload, publishes nothing and logs instead.
     */
    private fun publishLinkHistoryChanged(payload: ByteArray) {
        if (payload.isNotEmpty() && payload.size >= 8) {
            val numberOfDevices = payload.size / 8
            val list = mutableListOf<MultiPoint>()
            for (i in 0 until numberOfDevices) {
                // copyOfRange excludes its end index, so i = 1 copies bytes 8 through 15.
                list.add(MultiPoint(payload.copyOfRange(i * 8, (i + 1) * 8)))
            }

            multiPointPublisher.publishLinkHistoryChanged(list)
        } else {
            Logger.logE(
                LOG_NOTIFICATIONS,
                TAG,
                "publishLinkHistoryChanged",
                "Unhandled: payload=${HexUtils.toHexString(payload)}"
            )
        }
    }

    /**
     * Only the first byte is read, and any further bytes are ignored.
     */
    private fun publishPairingStatusChanged(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            // Masking with 0xFF reads the byte as 0..255 before the comparison. A byte of 0x80
            // becomes 128, which is true; without the mask it would be -128, which is false.
            val pairing = payload[0].toInt().and(0xFF) > 0
            multiPointPublisher.publishPairingStatusChanged(pairing)
        } else {
            Logger.logE(
                LOG_NOTIFICATIONS,
                TAG,
                "publishPairingStatusChanged",
                "Unhandled: payload=${HexUtils.toHexString(payload)}"
            )
        }
    }

    /**
     * This parses the same 8-byte records as publishLinkHistoryChanged, but publishes them as the
     * reply to getLinkHistory.
     */
    private fun publishGetLinkHistoryResponse(payload: ByteArray) {
        if (payload.isNotEmpty() && payload.size >= 8) {
            val numberOfDevices = payload.size / 8
            val list = mutableListOf<MultiPoint>()
            for (i in 0 until numberOfDevices) {
                list.add(MultiPoint(payload.copyOfRange(i * 8, (i + 1) * 8)))
            }

            multiPointPublisher.publishGetLinkHistoryResponse(list)
        } else {
            Logger.logE(
                LOG_RESPONSES,
                TAG,
                "publishGetLinkHistoryResponse",
                "Unhandled: payload=${HexUtils.toHexString(payload)}"
            )
        }
    }

    /**
     * The layout is a 6-byte address followed by the host name. A 10-byte payload gives a 4-byte
     * name, and exactly 6 bytes gives an empty name.
     */
    private fun publishGetHostNameResponse(payload: ByteArray) {
        if (payload.isNotEmpty() && payload.size >= 6) {
            val addressArray = ByteArray(6)
            val hostNameArray = ByteArray(payload.size - 6)

            System.arraycopy(payload, 0, addressArray, 0, 6)
            System.arraycopy(payload, 6, hostNameArray, 0, hostNameArray.size)
            // Kotlin's String(ByteArray) decodes the name as UTF-8. The address is published as
            // the value MultiPoint.genKey derives from it, not as raw bytes.
            multiPointPublisher.publishGetHostNameResponse(MultiPoint.genKey(addressArray), String(hostNameArray))
        } else {
            Logger.logE(
                LOG_RESPONSES,
                TAG,
                "publishGetHostNameResponse",
                "Unhandled: payload=${HexUtils.toHexString(payload)}"
            )
        }
    }

    /**
     * The pairing, connect, disconnect, delete-history and cancel-pairing replies share one rule.
     * The first byte, masked to 0..255, is true when it is nonzero, and an empty payload is only
     * logged.
     */
    private fun publishPairingResponse(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            val pairing = payload[0].toInt().and(0xFF) > 0
            multiPointPublisher.publishPairingResponse(pairing)
        } else {
            Logger.logE(
                LOG_METHODS,
                TAG,
                "publishPairingResponse",
                "Unhandled: payload=${HexUtils.toHexString(payload)}"
            )
        }
    }

    /**
     * Publishes whether the device reports the connect request as successful (nonzero first byte).
     */
    private fun publishConnectResponse(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            val connect = payload[0].toInt().and(0xFF) > 0
            multiPointPublisher.publishConnectResponse(connect)
        } else {
            Logger.logE(
                LOG_METHODS,
                TAG,
                "publishConnectResponse",
                "Unhandled: payload=${HexUtils.toHexString(payload)}"
            )
        }
    }

    /**
     * The flag is read from the first byte exactly as in publishConnectResponse.
     */
    private fun publishDisconnectResponse(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            val disconnect = payload[0].toInt().and(0xFF) > 0
            multiPointPublisher.publishDisconnectResponse(disconnect)
        } else {
            Logger.logE(
                LOG_METHODS,
                TAG,
                "publishDisconnectResponse",
                "Unhandled: payload=${HexUtils.toHexString(payload)}"
            )
        }
    }

    /**
     * Any extra payload bytes after the first are ignored.
     */
    private fun publishDeleteHistoryResponse(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            val delete = payload[0].toInt().and(0xFF) > 0
            multiPointPublisher.publishDeleteHistoryResponse(delete)
        } else {
            Logger.logE(
                LOG_METHODS,
                TAG,
                "publishDeleteHistoryResponse",
                "Unhandled: payload=${HexUtils.toHexString(payload)}"
            )
        }
    }

    /**
     * This is the reply to cancelPairing, and it is published separately from the
     * PAIRING_STATUS_CHANGED notification.
     */
    private fun publishCancelPairingResponse(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            val pairing = payload[0].toInt().and(0xFF) > 0
            multiPointPublisher.publishCancelPairingResponse(pairing)
        } else {
            Logger.logE(
                LOG_METHODS,
                TAG,
                "publishCancelPairingResponse",
                "Unhandled: payload=${HexUtils.toHexString(payload)}"
            )
        }
    }

}
