package com.qualcomm.qti.gaiaclient.core.gaia.core

import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Handles the formatting of the Gaia packets.
 * It may be derived by other formats in order to be adapted for these ones.
 */
open class FormatBase {

    /**
     * The start of frame.
     */
    var SOF: Byte = 0xFF.toByte()         // 1 byte.

    /**
     * Offset of the Start Of Frame on the packet.
     */
    var OFFSET_SOF = 0

    /**
     * Number of bytes used as padding for packet of GAIA V2 in order to use FormatBase.
     */
    var PACKET_PADDING_LENGTH_FOR_V2 = 0

    /**
     * Offset of the Length on the packet.
     */
    var OFFSET_LENGTH = 1

    /**
     * Offset of the Content on the packet.
     */
    var OFFSET_CONTENT = 2

    /**
     * The length of the start of frame.
     */
    var SOF_LENGTH = 1

    /**
     * The length of the length.
     */
    var LENGTH_LENGTH = 1

    /**
     * The length of the content header.
     */
    var CONTENT_HEADER_LENGTH = 2

    /**
     * The length of a packet header: [SOF_LENGTH] + [LENGTH_LENGTH].
     */
    var FRAME_HEADER_LENGTH = SOF_LENGTH + LENGTH_LENGTH

    /**
     * The fixed length of a packet: [FRAME_HEADER_LENGTH] plus 2 bytes.
     */
    var PACKET_FIXED_LENGTH = FRAME_HEADER_LENGTH + 2

    /**
     * The maximum length of the payload.
     */
    var DEFAULT_PAYLOAD_MAX_LENGTH = 254

    /**
     * The maximum length of the content: [DEFAULT_PAYLOAD_MAX_LENGTH] + [CONTENT_HEADER_LENGTH].
     */
    var DEFAULT_CONTENT_MAX_LENGTH = DEFAULT_PAYLOAD_MAX_LENGTH + CONTENT_HEADER_LENGTH

    /**
     * The maximum length of a packet: [FRAME_HEADER_LENGTH] + [DEFAULT_CONTENT_MAX_LENGTH].
     */
    var DEFAULT_PACKET_MAX_LENGTH = FRAME_HEADER_LENGTH + DEFAULT_CONTENT_MAX_LENGTH

    /**
     * See [IFormat.getFrameLength].
     */
    fun getFrameLength(payloadLength: Int): Int {
        // With the defaults, the fixed length is 4, so a payload of 8 bytes gives a frame of 12.
        return payloadLength + PACKET_FIXED_LENGTH
    }

    /**
     * See [IFormat.getContentOffset].
     */
    fun getContentOffset(frameOffset: Int): Int {
        // This steps back over the frame header: with the defaults, a frame offset of 2 gives a
        // content offset of 0.
        return frameOffset - FRAME_HEADER_LENGTH
    }

    /**
     * See [IFormat.getContentLength].
     */
    fun getContentLength(payloadLength: Int): Int {
        // With the defaults, a payload of 254 gives the maximum content length of 256.
        return CONTENT_HEADER_LENGTH + payloadLength
    }

    /**
     * Extracts the pdu payload length from the pdu content length.
     *
     * @param contentLength The pdu content length.
     *
     * @return A positive integer for the size of the payload.
     */
    fun getPduPayloadLength(contentLength: Int): Int {
        // Content shorter than the 2-byte header is treated as carrying no payload rather than as
        // a negative length.
        if (contentLength < CONTENT_HEADER_LENGTH) {
            Logger.logE(LOG_METHODS, TAG, "getPayloadLength","content length (" + contentLength
                    + ") is smaller than required (" + CONTENT_HEADER_LENGTH + ").")
            // No payload.
            return 0
        }
        // The derived lengths are set once, when the object is built. A subclass that changes a
        // base length later must also reset the totals built from it.
        val payloadLength = contentLength - CONTENT_HEADER_LENGTH

        // With the defaults, content of 10 bytes gives a payload of 8.
        if (payloadLength <= DEFAULT_PAYLOAD_MAX_LENGTH) return payloadLength
        Logger.logE(LOG_METHODS, TAG, "getPayloadLength","payload length (" + payloadLength
                + ") is bigger than maximum length (" + DEFAULT_PAYLOAD_MAX_LENGTH + ").")
        // Oversized content is clamped: content of 300 bytes gives a payload of 254, and only 256
        // content bytes are copied into a 258-byte frame.
        return DEFAULT_PAYLOAD_MAX_LENGTH
    }

    /**
     * Subclass a FormatBase to set a style of encoding for the GaiaPackets.
     *
     * @param content The byte array to encode.
     * @return The formatted byte array.
     */
    open fun format(content: ByteArray): ByteArray {
        // The payload length is clamped first, so the frame size and the copied length can never
        // exceed the default maximums.
        val pduPayloadLength = getPduPayloadLength(content.size)
        val frameLength = getFrameLength(pduPayloadLength)

        // Allocates new array for the frame length.
        val frame = ByteArray(frameLength)

        // Sets the SOF flag.
        frame[OFFSET_SOF] = SOF

        // Sets the packet length. - Take into account offset for Gaia V2
        frame[OFFSET_LENGTH] = (PACKET_PADDING_LENGTH_FOR_V2 + pduPayloadLength).toByte()

        // Copies the content into the frame.
        System.arraycopy(content, 0, frame, OFFSET_CONTENT, getContentLength(pduPayloadLength))

        // The length byte keeps only the low 8 bits of the padding plus the payload length.
        return frame
    }

    companion object {

        /**
         * Log management.
         */
        private const val TAG = "Format"
        private const val LOG_METHODS = false
    }
}
