/*
 * Frames USB content for sending: the payload length is read from the content size, limited to a
 * fixed maximum, and the content is copied into a new frame with no frame header. The length
 * fields hold constants, and the derived fields are computed once from them. getPduPayloadLength
 * sets the limit that format, getFrameLength and getContentLength then follow.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.usb

import com.qualcomm.qti.gaiaclient.core.gaia.core.IFormat
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class FormatUsb : IFormat {

    companion object {
        private const val LOG_METHODS = false
        private const val TAG = "Format"
    }

    /**
     * [OFFSET_CONTENT] is the offset of the PDU inside the frame.
     */
    var OFFSET_CONTENT = 0

    /**
     * [FRAME_HEADER_LENGTH] is the length of the frame header of a packet.
     */
    var FRAME_HEADER_LENGTH = 0

    override var PACKET_PADDING_LENGTH_FOR_V2 = 0

    var CONTENT_HEADER_LENGTH = 2
    /**
     * Computed once at construction from FRAME_HEADER_LENGTH (0) and CONTENT_HEADER_LENGTH (2),
     * giving 2; later assignments to those fields do not change it.
     */
    var PACKET_FIXED_LENGTH = FRAME_HEADER_LENGTH + CONTENT_HEADER_LENGTH
    var DEFAULT_PAYLOAD_MAX_LENGTH = 254
    /**
     * 254 + 2 = 256 at construction, and DEFAULT_PACKET_MAX_LENGTH takes the same 256.
     */
    var DEFAULT_CONTENT_MAX_LENGTH = DEFAULT_PAYLOAD_MAX_LENGTH + CONTENT_HEADER_LENGTH
    override var DEFAULT_PACKET_MAX_LENGTH = DEFAULT_CONTENT_MAX_LENGTH

    override fun getFrameLength(payloadLength: Int): Int {
        return payloadLength + PACKET_FIXED_LENGTH
    }

    override fun getContentOffset(frameOffset: Int): Int {
        // With FRAME_HEADER_LENGTH at 0, the content offset equals the frame offset.
        return frameOffset - FRAME_HEADER_LENGTH
    }

    override fun getContentLength(payloadLength: Int): Int {
        return payloadLength + CONTENT_HEADER_LENGTH
    }

    /**
     * Returns 0 when the content is shorter than its 2-byte header, and otherwise caps the payload
     * at 254 bytes.
     */
    override fun getPduPayloadLength(contentLength: Int): Int {
        if (contentLength < CONTENT_HEADER_LENGTH) {
            val description =  "content length ($contentLength) is smaller than required ($CONTENT_HEADER_LENGTH)."
            Logger.logE(false, TAG, "getPayloadLength", description)
            return 0
        }
        val payloadLength = contentLength - CONTENT_HEADER_LENGTH

        if (payloadLength > DEFAULT_PAYLOAD_MAX_LENGTH) {
            val description = "payload length ($payloadLength) is bigger than maximum length " +
                    "($DEFAULT_PAYLOAD_MAX_LENGTH)."
            Logger.logE(false, TAG, "getPayloadLength", description)
            return DEFAULT_PAYLOAD_MAX_LENGTH
        }

        return payloadLength
    }

    /**
     * For example, 10 content bytes give a payload of 8, a frame of 10, and all 10 bytes copied;
     * 300 bytes give 298, which is capped to 254, so only the first 256 bytes are copied.
     */
    override fun format(content: ByteArray): ByteArray {
        val payloadLength = getPduPayloadLength(content.size)
        val frame = ByteArray(getFrameLength(payloadLength))

        System.arraycopy(content, 0, frame, OFFSET_CONTENT, getContentLength(payloadLength))

        return frame
    }
}
