/*
 * Frames RACE commands for a USB HID device and reads back the responses. writeRace and writeRelay
 * build a six-byte RACE header plus payload. writeRelay also nests the command inside a relay
 * frame addressed by the partner channel bytes. Both then cut the bytes into 62-byte reports sent
 * through UsbCommunicator. runRace sends one command, polls UsbCommunicator for about 1.5 seconds,
 * and passes each read to parseRace. parseRace looks for a frame with the wanted type and id and
 * lets the caller's callback judge it.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

import android.os.Handler
import android.os.Looper
import com.teltario.armourycrate.headsetlib.utils.Converter
import com.teltario.armourycrate.headsetlib.utils.Logger

object UsbRaceHelper {
    const val TAG = "UsbRaceHelper"
    const val LOG_METHODS = true

    /**
     * Sent as the third byte of every report built by writeRace and writeRelay. These three values
     * are mutable, so a change affects all later writes.
     */
    var AgentCode = 0x80
    /**
     * PartnerChannelType and PartnerChannelId are placed right after the relay header in
     * writeRelay.
     */
    var PartnerChannelType: Byte = 0x05
    var PartnerChannelId: Byte = 0x06

    // race packet defs
    const val RACE_PACKET_TYPE_COMMAND_WITH_RESPONSE = 0x5A.toByte()
    const val RACE_PACKET_TYPE_RESPONSE = 0x5B.toByte()
    const val RACE_PACKET_TYPE_NOTIFICATION = 0x5D.toByte()

    // race cmd defs, race id
    const val RACE_STORAGE_WRITE_PAGE = 0x0402.toShort()             // write page cmd
    const val RACE_STORAGE_WRITE_PAGE_RELAY = 0x0d01.toShort()       // relayed write page cmd
    const val RACE_STORAGE_ERASE_PARTITION = 0x0432.toShort()        // erase partition cmd
    const val RACE_FOTA_QUERY_STATE = 0x1c04.toShort()               // query state cmd
    const val RACE_FOTA_STOP = 0x1c03.toShort()                      // stop cmd
    const val RACE_FOTA_WRITE_STATE = 0x1c06.toShort()               // write state cmd
    const val RACE_FOTA_CHECK_INTEGRITY = 0x1c01.toShort()           // check integrity cmd
    const val RACE_FOTA_GET_VERSION = 0x1c07.toShort()               // get version cmd
    const val RACE_FOTA_START = 0x1c08.toShort()                     // fota start cmd
    const val RACE_FOTA_RELAY_QUERY = 0x0d00.toShort()               // relay query cmd
    const val RACE_FOTA_NEW_TRANSACTION = 0x1c10.toShort()
    const val RACE_FOTA_COMMIT = 0x1c11.toShort()
    const val RACE_FOTA_QUERY_PARTITION_INFO = 0x1c14.toShort()

    // aws defs
    const val RACE_BLUETOOTH_AWS_GET_ROLE = 0x0CC4.toShort()

    private const val MAX_CMD_BUF = 4098
    private const val HID_BUFFER_SIZE = 62
    /**
     * Three bytes of each 62-byte report go to the report header, which leaves 59 bytes of RACE
     * data per chunk.
     */
    private const val MAX_CHUNK_SIZE = HID_BUFFER_SIZE - 3

    enum class RACEMsg(val value: Int) {
        SUCCESS(0x00),
        WRITE_ERROR(0x01),
        TIMEOUT(0x02),
        RESPONSE_ERROR(0x03),
    }

    /**
     * Six-byte RACE header: head, type, then length and id, each little-endian. For example,
     * length 12 and id 0x0402 give head, type, 0C 00 02 04.
     */
    class RACE(
        private val _head: Byte,
        private val _type: Byte,
        private val _length: Short,
        private val _id: Short
    ) {
        fun getSize(): Int = 6
        fun getBytes(): ByteArray {
            val bytes = ByteArray(getSize())
            bytes[0] = _head
            bytes[1] = _type
            bytes[2] = (_length.toInt() and 0xff).toByte()
            bytes[3] = ((_length.toInt() shr 8) and 0xff).toByte()
            bytes[4] = (_id.toInt() and 0xff).toByte()
            bytes[5] = ((_id.toInt() shr 8) and 0xff).toByte()
            return bytes
        }
    }


    /**
     * Returns SUCCESS at the first frame the callback accepts and WRITE_ERROR if sending fails.
     * Otherwise it returns TIMEOUT, or RESPONSE_ERROR if a matching frame was rejected along the
     * way.
     */
    @Throws(InterruptedException::class)
    fun runRace(
        head: Byte,
        id: Short,
        payload: ByteArray,
        size: Short,
        type: Byte,
        callback: (ByteArray) -> Boolean
    ): RACEMsg {
        val handler = Handler(Looper.getMainLooper())
        var parseError = false
        if (!writeRace(head, id, payload, size)) {
            Logger.logE(LOG_METHODS, TAG, "runRace", "writeRace ERROR")
            return RACEMsg.WRITE_ERROR
        }
        var timeout = false
        // The flag is set by the main looper, so this polling loop must run on another thread or
        // the timeout never fires. With 200 ms sleeps it reads about seven times.
        handler.postDelayed({ timeout = true }, 1500)
        while (!timeout) {
            Thread.sleep(200)
            val response = UsbCommunicator.readFromDevice()
            if (response.isEmpty()) continue
            val msg = parseRace(response, type, id, callback)
            if (msg == RACEMsg.SUCCESS) return msg
            if (msg == RACEMsg.RESPONSE_ERROR) parseError = true
        }
        Logger.logE(LOG_METHODS, TAG, "runRace", "timeout")
        handler.removeCallbacksAndMessages(null)
        return if (!parseError) RACEMsg.TIMEOUT else RACEMsg.RESPONSE_ERROR
    }

    /**
     * Scans the buffer from the front for a frame whose head is 0x05 or 0x15 and whose type
     * matches, where a type of 0xFF matches any type. Only a frame with the wanted id reaches the
     * callback, and the callback's result decides SUCCESS or RESPONSE_ERROR.
     */
    fun parseRace(
        response: ByteArray,
        type: Byte,
        id: Short,
        callback: (ByteArray) -> Boolean
    ): RACEMsg {
        var dataArray = response
        // Buffers of six bytes or fewer are never examined, so a lone frame with an empty payload
        // yields TIMEOUT.
        while (dataArray.size > 6) {
            if (Converter.byteBitToInt(dataArray[0]) == 0x05 || Converter.byteBitToInt(dataArray[0]) == 0x15) {
                if (Converter.byteBitToInt(type) == 0xFF || type == dataArray[1]) {
                    // length
                    val length =
                        (Converter.byteBitToInt(dataArray[2]) or (Converter.byteBitToInt(dataArray[3]) shl 8)) and 0xFFFF
                    if (length <= MAX_CMD_BUF) {
                        // A frame spans length + 4 bytes, because length counts the id and payload
                        // but not head, type or the length bytes. For example, 05 5B 03 00 04 1C
                        // 00 gives length 3, a 7-byte frame with id 0x1C04. A partial frame stops
                        // the scan with TIMEOUT, so runRace keeps polling.
                        if (dataArray.size < length + 4) break
                        val payloadId = ((Converter.byteBitToInt(dataArray[4]) or (Converter.byteBitToInt(dataArray[5]) shl 8)).toShort())
                        if (payloadId == id) {
                            return if (callback(dataArray.copyOfRange(0, length + 4))) {
                                RACEMsg.SUCCESS
                            } else RACEMsg.RESPONSE_ERROR
                        }
                        // Frames carrying other ids are skipped whole.
                        dataArray = dataArray.copyOfRange(length + 4, dataArray.size)
                        continue
                    }
                    // A length above MAX_CMD_BUF drops the head and type bytes, and the scan goes
                    // on.
                    dataArray = dataArray.copyOfRange(2, dataArray.size)
                } else {
                    // A wrong type, or any unknown leading byte, is dropped one byte at a time
                    // until a head byte lines up.
                    dataArray = dataArray.copyOfRange(1, dataArray.size)
                }
                continue
            } else {
                dataArray = dataArray.copyOfRange(1, dataArray.size)
            }
        }
        return RACEMsg.TIMEOUT
    }

    /**
     * payload.size must not exceed size, or the copy throws. If the payload is shorter, the rest
     * stays zero. The header length is size + 2 so that it counts the id. For example, 100 payload
     * bytes make 106 bytes, sent as chunks of 59 and 47.
     */
    fun writeRace(head: Byte, id: Short, payload: ByteArray, size: Short): Boolean {
        val race = RACE(head, RACE_PACKET_TYPE_COMMAND_WITH_RESPONSE, (size + 2).toShort(), id)
        val bytes = ByteArray(race.getSize() + size)
        System.arraycopy(race.getBytes(), 0, bytes, 0, race.getSize())
        System.arraycopy(payload, 0, bytes, race.getSize(), payload.size)
        val sendBuf = ByteArray(HID_BUFFER_SIZE)
        var remain = bytes.size
        var chunkSize = MAX_CHUNK_SIZE
        var offset = 0
        while (remain > 0) {
            if (remain < MAX_CHUNK_SIZE) {
                chunkSize = remain
            }
            sendBuf[0] = 0x06
            sendBuf[1] = (chunkSize and 0xFF).toByte()
            // Works out to the low byte of AgentCode, since chunkSize shifted left by 8 has no
            // bits inside 0xFF.
            sendBuf[2] = (((chunkSize shl 8 and 0xFF shl 3) or AgentCode and 0xFFFF).toByte())
            System.arraycopy(bytes, offset, sendBuf, 3, chunkSize)
            // Every report is sent at its full 62 bytes. Byte 1 tells how many data bytes in it
            // count.
            if (!UsbCommunicator.writeToDevice(sendBuf, sendBuf.size)) {
                return false
            }
            offset += chunkSize
            remain -= chunkSize
        }
        return true
    }

    /**
     * The outer relay frame carries id 0x0d01 and the length 4 + 6 + size, for its id, the two
     * channel bytes, the inner header and the payload. For example, size 10 gives an inner length
     * of 12, an outer length of 20, and 24 bytes in all.
     */
    fun writeRelay(head: Byte, id: Short, payload: ByteArray, size: Short): Boolean {
        val race = RACE(head, RACE_PACKET_TYPE_COMMAND_WITH_RESPONSE, (size + 2).toShort(), id)
        val race_relay = RACE(
            head,
            RACE_PACKET_TYPE_COMMAND_WITH_RESPONSE,
            (4 + race.getSize() + size).toShort(),
            RACE_STORAGE_WRITE_PAGE_RELAY
        )
        val race_size = 2 + race_relay.getSize() + race.getSize() + size
        val bytes = ByteArray(race_size)
        System.arraycopy(race_relay.getBytes(), 0, bytes, 0, race_relay.getSize())
        bytes[race_relay.getSize()] = PartnerChannelType
        bytes[race_relay.getSize() + 1] = PartnerChannelId
        System.arraycopy(race.getBytes(), 0, bytes, race_relay.getSize() + 2, race.getSize())
        System.arraycopy(
            payload,
            0,
            bytes,
            race_relay.getSize() + 2 + race.getSize(),
            payload.size
        )
        val sendBuf = ByteArray(HID_BUFFER_SIZE)
        // Chunking and the report header match writeRace.
        var remain = race_size
        var chunkSize = MAX_CHUNK_SIZE
        var offset = 0
        while (remain > 0) {
            if (remain < MAX_CHUNK_SIZE) {
                chunkSize = remain
            }
            sendBuf[0] = 0x06
            sendBuf[1] = (chunkSize and 0xFF).toByte()
            sendBuf[2] = (((chunkSize shl 8 and 0xFF shl 3) or AgentCode and 0xFFFF).toByte())
            System.arraycopy(bytes, offset, sendBuf, 3, chunkSize)
            if (!UsbCommunicator.writeToDevice(sendBuf, sendBuf.size)) {
                return false
            }
            offset += chunkSize
            remain -= chunkSize
        }
        return true
    }

}
