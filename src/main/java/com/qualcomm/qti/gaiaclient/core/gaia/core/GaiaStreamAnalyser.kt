/*
 * Byte-by-byte frame parser whose position survives across analyse calls, so a frame split over
 * two reads is still completed; the content of each finished frame is copied out and handed to the
 * listener as a background task.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core

import com.qualcomm.qti.gaiaclient.core.bluetooth.analyser.StreamAnalyser
import com.qualcomm.qti.gaiaclient.core.bluetooth.analyser.StreamAnalyserListener
import com.qualcomm.qti.gaiaclient.core.tasks.TaskManager

/**
 * Finds the frames written by [FormatBase] in a byte stream: start of frame, payload length, then
 * the content (command header and payload). Bytes before a start of frame are skipped.
 */
class GaiaStreamAnalyser(listener: StreamAnalyserListener?, private val format: FormatBase) :
    StreamAnalyser(listener) {

    private var frame = ByteArray(format.DEFAULT_PACKET_MAX_LENGTH)
    private var offset = 0
    private var frameLength = 0

    override fun reset() {
        offset = 0
        frameLength = 0
    }

    override fun analyse(taskManager: TaskManager, stream: ByteArray) {
        for (value in stream) {
            if (offset == format.OFFSET_SOF && value != format.SOF) continue
            frame[offset++] = value
            if (offset == format.OFFSET_LENGTH + 1) {
                // The length byte is read unsigned, so 0xC8 counts as 200, not -56, before the
                // padding is subtracted.
                val payloadLength = (value.toInt() and 0xFF) - format.PACKET_PADDING_LENGTH_FOR_V2
                frameLength = format.getFrameLength(payloadLength)
            }
            // frameLength stays 0 until the length byte arrives, so no frame can complete early;
            // copyOfRange is needed because after reset the next frame overwrites the buffer.
            if (frameLength > 0 && offset == frameLength) {
                val content = frame.copyOfRange(format.OFFSET_CONTENT, frameLength)
                listener?.let { taskManager.runInBackground { it.onDataFound(content) } }
                reset()
            }
        }
    }
}
