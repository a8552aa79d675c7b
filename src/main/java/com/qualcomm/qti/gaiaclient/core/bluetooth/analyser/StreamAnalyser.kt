/*
 * Frame-finder base: RfcommClient calls reset at each new connection and analyse for each chunk
 * read, so partial frames carry across calls.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.analyser

import com.qualcomm.qti.gaiaclient.core.tasks.TaskManager

/**
 * Cuts the bytes read from a link into frames and hands each frame's content to [listener].
 */
abstract class StreamAnalyser(protected val listener: StreamAnalyserListener?) {

    abstract fun reset()

    abstract fun analyse(taskManager: TaskManager, stream: ByteArray)
}
