/*
 * Write interface implemented by RfcommClient and by GaiaClientService's wrapper, through which
 * GaiaSender writes frames.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth

/**
 * A link that bytes can be written to.
 */
interface DataSender {

    fun isConnected(): Boolean

    /**
     * Queues [bytes] for the link and returns an id for them, or -1 when they can't be queued.
     */
    fun sendData(key: Int, bytes: ByteArray, isFlushed: Boolean, listener: SendListener?): Long
}
