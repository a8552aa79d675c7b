/*
 * Stand-in for the headset chip maker's firmware-update library (com.bluetrum.fota, not served by
 * any registry). Own small protocol, framed as [command][length high][length low][payload]:
 * 0x01 info -> 0x81 [version high, version low, tws, tws connected, left channel];
 * 0x02 start [size: 4 bytes] -> 0x82 [status]; 0x03 data [offset: 4 bytes][bytes] -> 0x83 [status];
 * 0x04 end -> 0x84 [status]. Status 0 is success, anything else an error code.
 * Events go to EventListener.onStatusChanged: 0 ready, 1 start, 2 progress (percent), 5 finish,
 * 7 fail (error code).
 */
package com.bluetrum.fota.abota

import java.io.ByteArrayOutputStream

class ABOta {
    interface EventListener {
        fun onStatusChanged(status: Int, value: Int)
        fun onReceiveVersion(version: Int)
        fun onReceiveTwsInfo(isTws: Boolean, isTwsConnected: Boolean)
        fun onReceiveChannel(isLeftChannel: Boolean)
    }

    interface SendCallback {
        fun send(data: ByteArray)
    }

    interface OtaDataReader {
        fun size(): Int
        fun read(offset: Int, length: Int): ByteArray
    }

    companion object {
        const val CMD_INFO = 0x01
        const val CMD_START = 0x02
        const val CMD_DATA = 0x03
        const val CMD_END = 0x04
        const val RESPONSE = 0x80
        const val CHUNK_SIZE = 512

        fun frame(command: Int, payload: ByteArray = ByteArray(0)): ByteArray =
            byteArrayOf(command.toByte(), (payload.size shr 8).toByte(), payload.size.toByte()) + payload

        fun int32(value: Int): ByteArray =
            byteArrayOf((value shr 24).toByte(), (value shr 16).toByte(), (value shr 8).toByte(), value.toByte())
    }

    private var listener: EventListener? = null
    private var sendCallback: SendCallback? = null
    private var reader: OtaDataReader? = null
    private val received = ByteArrayOutputStream()
    private var offset = 0
    private var sending = false
    private var waitingAck = false
    private var writing = false

    fun setEventListener(listener: EventListener) {
        this.listener = listener
    }

    fun setSendCallback(callback: SendCallback?) {
        sendCallback = callback
    }

    fun setDataReader(reader: OtaDataReader) {
        this.reader = reader
    }

    fun prepareToUpdate() {
        sendCallback?.send(frame(CMD_INFO))
    }

    fun startOTA() {
        val size = reader?.size() ?: return
        offset = 0
        sendCallback?.send(frame(CMD_START, int32(size)))
    }

    /**
     * Called once each write has gone out: the next block follows when the last one was answered.
     */
    fun nextRun() = synchronized(this) {
        writing = false
        pump()
    }

    fun handleData(data: ByteArray?) = synchronized(this) {
        data?.let { received.write(it) }
        var bytes = received.toByteArray()
        while (bytes.size >= 3) {
            val length = ((bytes[1].toInt() and 0xff) shl 8) or (bytes[2].toInt() and 0xff)
            if (bytes.size < 3 + length) break
            onFrame(bytes[0].toInt() and 0xff, bytes.copyOfRange(3, 3 + length))
            bytes = bytes.copyOfRange(3 + length, bytes.size)
        }
        received.reset()
        received.write(bytes)
    }

    private fun onFrame(command: Int, payload: ByteArray) {
        val status = payload.firstOrNull()?.toInt()?.and(0xff) ?: 0
        when (command) {
            RESPONSE or CMD_INFO -> if (payload.size >= 5) {
                listener?.onReceiveVersion(((payload[0].toInt() and 0xff) shl 8) or (payload[1].toInt() and 0xff))
                listener?.onReceiveTwsInfo(payload[2].toInt() != 0, payload[3].toInt() != 0)
                listener?.onReceiveChannel(payload[4].toInt() != 0)
                listener?.onStatusChanged(0, 0)
            }
            RESPONSE or CMD_START -> if (status == 0) {
                listener?.onStatusChanged(1, 0)
                sending = true
                pump()
            } else listener?.onStatusChanged(7, status)
            RESPONSE or CMD_DATA -> {
                waitingAck = false
                if (status != 0) {
                    sending = false
                    listener?.onStatusChanged(7, status)
                    return
                }
                val size = reader?.size() ?: 1
                offset = minOf(offset + CHUNK_SIZE, size)
                listener?.onStatusChanged(2, offset * 100 / maxOf(size, 1))
                pump()
            }
            RESPONSE or CMD_END -> listener?.onStatusChanged(if (status == 0) 5 else 7, status)
        }
    }

    private fun pump() {
        val reader = reader ?: return
        if (!sending || waitingAck || writing) return
        if (offset >= reader.size()) {
            sending = false
            sendCallback?.send(frame(CMD_END))
            return
        }
        waitingAck = true
        writing = true
        sendCallback?.send(frame(CMD_DATA, int32(offset) + reader.read(offset, CHUNK_SIZE)))
    }
}
