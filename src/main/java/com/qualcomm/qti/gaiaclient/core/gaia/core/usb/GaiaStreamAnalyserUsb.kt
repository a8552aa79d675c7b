/*
 * Rebuilds fixed-length frames from incoming USB bytes, one byte at a time. The frame and its
 * write offset persist across analyse calls, so a frame may span several streams, and one stream
 * may finish several frames. Each finished frame's content goes to the listener on a background
 * task, then the state is reset for the next frame.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.usb

import com.qualcomm.qti.gaiaclient.core.bluetooth.analyser.StreamAnalyser
import com.qualcomm.qti.gaiaclient.core.bluetooth.analyser.StreamAnalyserListener
import com.qualcomm.qti.gaiaclient.core.gaia.core.rfcomm.Frame
import com.qualcomm.qti.gaiaclient.core.tasks.TaskManager
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GaiaStreamAnalyserUsb (streamAnalyserListener: StreamAnalyserListener?, format: FormatUsb) :
        StreamAnalyser(streamAnalyserListener) {

    companion object {
        private const val TAG = "GaiaStreamAnalyserUsb"
        private const val LOG_METHODS = false
    }

    private var mFrameOffset: Int = 0

    private val mFrame = Frame(format)

    init {
        reset()
    }

    private fun isFrameComplete() = mFrameOffset == mFrame.getFrameLength()

    override fun reset(){
        Logger.log(LOG_METHODS, TAG, "reset")
        mFrame.reset()
        // Every frame is expected to be exactly 63 bytes long.
        mFrame.setLength(63)
        mFrameOffset = 0
    }

    override fun analyse(taskManager: TaskManager, stream: ByteArray){
        Logger.log(LOG_METHODS, TAG, "analyse", "stream" to stream)
        for(data in stream){
            read(mFrameOffset, data)
            mFrameOffset++
            if(isFrameComplete()){
                listener?.let {
                    // The content is taken before reset() so that the handoff gets the finished
                    // frame's bytes.
                    val content = mFrame.getContent()
                    taskManager.runInBackground {
                        it.onDataFound(content)
                    }
                }
                // Runs even without a listener, so that completed frames are dropped and not held.
                reset()
            }
        }
    }

    private fun read(frameOffset: Int, value: Byte){
        mFrame.addContent(value, mFrameOffset)
    }

}
