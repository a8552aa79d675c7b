/*
 * Runs a framed link over a pair of streams on two HandlerThreads. The input thread calls
 * readPackage, which blocks until a marker, a fixed package header and their payloads arrive,
 * passes complete packages to the listener, then reposts itself 500 ms later. The output thread
 * serializes writes: pushToEncodeQueue wraps a PackageClass in a Message and encode writes it, so
 * callers on any thread never write concurrently. Both threads share one tolerance counter; above
 * 10 the listener is told and close shuts both streams and threads.
 */
package com.teltario.rog.roggamingcenter3library.connection

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.teltario.rog.roggamingcenter3library.old.PackageClass
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets

internal class CommunicationHandlerThread(
        private val inputStream: InputStream,
        private val outputStream: OutputStream,
        private val packageListener: PackageListener) {

    private val threadIn = HandlerThread("THREAD_COMMUNICATION_INPUT")
    private val threadOut = HandlerThread("THREAD_COMMUNICATION_OUTPUT")
    private val handlerIn: Handler
    private var runnableIn: Runnable? = null
    private val handlerOut: Handler
    private var runnableMonitor: Runnable? = null

    private var tolerance = 0

    private companion object {
        @Deprecated("")
        const val ERROR_TOLERANCE_SOCKET = 10
        const val READ_CHUNK_SIZE = 8192
    }

    /**
     * Reads exactly size bytes, looping because read may return fewer than asked; 20000 bytes take
     * at least three reads of up to 8192 each. Size 0 returns an empty array without reading, and
     * end of stream throws.
     */
    private fun readBytes(size: Int): ByteArray {
        if (size < 0) {
            throw IOException("Invalid package size: $size")
        }
        val chunk = ByteArray(minOf(size, READ_CHUNK_SIZE))
        val out = ByteArrayOutputStream(chunk.size)
        var remaining = size
        while (remaining > 0) {
            val count = inputStream.read(chunk, 0, minOf(remaining, chunk.size))
            if (count < 0) {
                throw IOException("End of stream")
            }
            out.write(chunk, 0, count)
            remaining -= count
        }
        return out.toByteArray()
    }

    init {
        //Create in=1, out=1
        threadIn.start()
        handlerIn = Handler(threadIn.looper)
        //1 thread, 1 handler
        runnableIn = Runnable {
            if (!threadIn.isAlive) {
                Timber.e("Thread is not active....")
            }
            readPackage()
            handlerIn.postDelayed(runnableIn!!, 500)//delay millis
        }
        handlerIn.post(runnableIn!!)
        threadOut.start()
        handlerOut = object : Handler(threadOut.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                encode(msg)
            }
        }
        //1 thread, 1 handler
        runnableMonitor = Runnable {
            pushToEncodeQueue(Commands().monitor())
            handlerOut.postDelayed(runnableMonitor!!, 1000)//delay millis
        }
    }

    private fun encode(msg: Message) {
        try {
            val pc = msg.obj as PackageClass
            val bufferToSend = pc.GetByteArray()
            outputStream.write(bufferToSend)
            outputStream.flush()
            // Command -6 is the one built by Commands.disconnect; the listener is told only after
            // its bytes are flushed.
            if (pc.command == -6) {
                Timber.d("CommunicationHandlerThread : Sent disconnect.")
                packageListener.onDisconnectSent()
            }
        } catch (e: IOException) {
            Timber.e("CommunicationHandlerThread : outputStream write data failed( $e )")
            tolerance += 1
            if (tolerance > ERROR_TOLERANCE_SOCKET) {
                Timber.e("SendThread : Send thread exception")
                packageListener.onReadingThreadException()
                close()
                tolerance = 0
            }
        }
    }

    fun pushToEncodeQueue(cmd: PackageClass) {
        if (threadOut.isAlive) {
            handlerOut.sendMessage(wrapCommand(cmd))
        } else {
            // With the output thread gone nothing can be written, yet a disconnect still reports
            // onDisconnectSent so that callback fires either way; other commands are dropped.
            if (cmd.command == -6) {
                Timber.d(
                    "CommunicationHandlerThread {dead thread} : Sent disconnect."
                )
                packageListener.onDisconnectSent()
            }
        }
    }

    private fun wrapCommand(cmd: PackageClass): Message {
        val message = handlerOut.obtainMessage()
        message.obj = cmd
        return message
    }

    fun close() {
        Timber.d("close MonitorRunnable")
        outputStream.close()
        inputStream.close()
        threadIn.quitSafely()
        threadOut.quitSafely()
    }

    private fun readPackage() {
        try {
            //sizeof header string in UTF-16LE
            // End of stream ends the read with an IOException.
            val tempByteHeader = readBytes(44)
            val recvHeader =
                    String(tempByteHeader, StandardCharsets.UTF_16LE)
            if ((recvHeader == "ASUS_ROG_GAMING_CENTER")) {
                // Fixed 12-byte package header, from which PackageClass takes the length, dataType
                // and extendDataSize fields that size the reads below.
                val tempBytePackage = readBytes(12)
                val package_sent = PackageClass(tempBytePackage)
                if (package_sent.length != 0) {
                    val bytes = readBytes(package_sent.length)
                    package_sent.AppendSendData(bytes)
                }
                if (package_sent.dataType == 5) {
                    if (package_sent.extendDataSize != 0) {
                        val ex_header =
                                readBytes(package_sent.extendDataSize)
                        package_sent.AppendExtendData(ex_header)
                    }
                }
                // A package reaches the listener only when sendData is non-null after the reads
                // above.
                if (package_sent.sendData != null) {
                    packageListener.onPackageReceived(package_sent)
                }
                tolerance = 0
            }
        } catch (e: IOException) {
            tolerance += 1
        }
        // Every pass adds one here, and a failed read has already added one more. A matched marker
        // therefore leaves the counter at 1, while six failed reads in a row reach 12 and pass the
        // limit of 10.
        tolerance += 1
        if (tolerance > ERROR_TOLERANCE_SOCKET) {
            Timber.e("ReceivingThread : Read thread exception")
            packageListener.onReadingThreadException()
            close()
            tolerance = 0
        }
    }

    fun startMonitorRunnable() {
        Timber.d("start MonitorRunnable")
        runnableMonitor?.run()
    }
}
