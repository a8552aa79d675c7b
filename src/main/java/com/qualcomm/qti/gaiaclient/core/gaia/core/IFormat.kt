package com.qualcomm.qti.gaiaclient.core.gaia.core

/**
 * An interface to handle the formatting of the Gaia packets.
 *
 */
interface IFormat {

    /**
     * Defined the max packet length.
      */
    var DEFAULT_PACKET_MAX_LENGTH  : Int

    /**
     * Number of bytes used as padding for packets of GAIA V2.
     */
    var PACKET_PADDING_LENGTH_FOR_V2 : Int


    /**
     * Gets the frame length from the content length.
     *
     * @param payloadLength The payload length to put into the frame.
     * @return The frame length.
     */
    fun getFrameLength(payloadLength: Int): Int

    /**
     * Gets the content offset.
     *
     * @param frameOffset The frame offset.
     * @return The offset off the content.
     */
    fun getContentOffset(frameOffset: Int): Int

    /**
     * Gets the content length from the payload length.
     *
     * @param payloadLength Length of the payload.
     * @return The content length.
     */
    fun getContentLength(payloadLength: Int): Int

    /**
     * Gets the payload length from the content length.
     *
     * @param contentLength The content length.
     * @return The payload length.
     */
    fun getPduPayloadLength(contentLength: Int): Int

    /**
     * Subclass a IFormat to set a style of encoding for the GaiaPackets.
     *
     * @param content The byte array to encode.
     * @return The formatted byte array.
     */
    fun format(content: ByteArray): ByteArray
}
