/*
 * Runs packet exchange over a pair of streams on two HandlerThreads. Outgoing packets go through
 * pushToEncodeQueue as messages to the output thread, where encode writes them. The input thread
 * calls readPackage in a loop, waiting 500 ms after each call ends, and passes each complete
 * package to the listener. Both threads update one failure counter, and once it passes 10 the
 * listener is told and close stops both threads. The constructor queues the device-information
 * packet first, and startMonitorRunnable must be called afterwards to begin the one-second monitor
 * packets.
 */
package com.teltario.rog.librogcore.connection

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.teltario.rog.librogcore.old.PackageClass
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.libroglogger.RLog

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets

class CommunicationHandlerThread(
        private val inputStream: InputStream,
        private val outputStream: OutputStream,
        private val packageListener: PackageListener
) {
    private companion object {
        private const val TAG = "[REMOTE]"
        /**
         * Failures allowed before giving up; the count must pass this value, so the 11th counted
         * failure disconnects.
         */
        const val ERROR_TOLERANCE_SOCKET = 10
    }

    private val threadIn: HandlerThread
    private val threadOut: HandlerThread
    private val handlerOut: Handler
    private lateinit var runnableIn: Runnable
    private lateinit var runnableMonitor: Runnable
    private val handlerIn: Handler
    /**
     * Failure counter shared by encode on the output thread and readPackage on the input thread.
     */
    private var tolerance = 0

    init {
        threadIn = HandlerThread(Const.THREAD_COMMUNICATION_INPUT)
        threadOut = HandlerThread(Const.THREAD_COMMUNICATION_OUTPUT)

        // The output thread is started and its handler created before the init packet is pushed,
        // because pushToEncodeQueue drops packets while threadOut is not alive.
        threadOut.start()
        handlerOut = object : Handler(threadOut.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                encode(msg)
            }
        }
        pushToEncodeQueue(Commands().init())

        threadIn.start()
        handlerIn = Handler(threadIn.looper)
        // Each run reposts itself 500 ms after readPackage returns, and readFully blocks, so the
        // delay counts from the end of one read. No new reads are scheduled once close quits the
        // looper.
        runnableIn = Runnable {
            if (!threadIn.isAlive) {
                RLog.e("$TAG Thread is not active.")
                return@Runnable
            }
            readPackage()
            handlerIn.postDelayed(runnableIn, 500)
        }
        // All reads, including the first, run on the input thread.
        handlerIn.post(runnableIn)

        // After the first run from startMonitorRunnable, each repeat runs on the output thread
        // because it is posted to handlerOut. It stops once that looper quits.
        runnableMonitor = Runnable {
            pushToEncodeQueue(Commands().monitor())
            handlerOut.postDelayed(runnableMonitor, 1000)
        }
    }

    /**
     * Once the output thread has stopped, packets are dropped, but a disconnect still reports
     * onDisconnectSent so the listener's disconnect handling finishes.
     */
    fun pushToEncodeQueue(cmd: PackageClass) {
        if (threadOut.isAlive) {
            handlerOut.sendMessage(wrapCommand(cmd))
        } else {
            if (cmd.command == PackageClass.ROGCommand_Disconnect) {
                RLog.d("$TAG push command to dead thread : send disconnect to server")
                packageListener.onDisconnectSent()
            }
        }
    }

    /**
     * onDisconnectSent fires only after the disconnect bytes are written and flushed. A successful
     * write does not reset tolerance, so failed writes add to failures counted by readPackage.
     */
    private fun encode(msg: Message) {
        try {
            val pack = msg.obj as PackageClass
            outputStream.write(pack.GetByteArray())
            outputStream.flush()
            if (pack.command == PackageClass.ROGCommand_Disconnect) {
                RLog.d("$TAG : Sent disconnect.")
                packageListener.onDisconnectSent()
            }

        } catch (e: IOException) {
            RLog.e("$TAG : outputStream write data failed( $e )")
            tolerance++
            if (tolerance > ERROR_TOLERANCE_SOCKET) {
                RLog.e("$TAG SendThread : Send thread exception, disconnecting")
                packageListener.onReadingThreadException()
                close()
                tolerance = 0
            }
        }
    }

    /**
     * Can be called from either thread when the failure limit is reached. quitSafely lets messages
     * already due run but drops delayed ones, which ends both self-reposting runnables.
     */
    fun close() {
        RLog.d("$TAG stop monitoring runnable")
        outputStream.close()
        inputStream.close()
        threadIn.quitSafely()
        threadOut.quitSafely()
    }

    // Reads one package: token, header, body and the optional extended data.
    private fun readPackage() {
        try {
            // The first 44 bytes are decoded as UTF-16LE text and must equal PackageClass.header.
            // If they do not match, the bytes are discarded and only the counter below changes.
            val token: ByteArray = readFully(44)
            if (String(token, StandardCharsets.UTF_16LE) == PackageClass.header) {
                // The PackageClass constructor parses this 12-byte header, which supplies length,
                // dataType and extendDataSize for the reads that follow.
                val header = readFully(12)
                val pkg = PackageClass(header)
                if (pkg.length != 0) {
                    val body = readFully(pkg.length)

                    pkg.AppendSendData(body)
                }
                // Extended data follows the body only for data type XMLWithData.
                if (pkg.dataType == PackageClass.ROGDataType_XMLWithData) {
                    if (pkg.extendDataSize != 0) {
                        val extend = readFully(pkg.extendDataSize)
                        pkg.AppendExtendData(extend)
                    }
                }
                // Only packages whose sendData is non-null reach the listener.
                if (pkg.sendData != null) {
                    packageListener.onPackageReceived(pkg)
                }
                tolerance = 0
            }

        } catch (e: IOException) {
            tolerance++
        }

        // This runs after every call, so a matched package leaves tolerance at 1, a mismatch adds
        // 1 and an IOException adds 2. From 0, six failed reads in a row reach 12 and disconnect.
        tolerance++
        if (tolerance > ERROR_TOLERANCE_SOCKET) {
            RLog.e("$TAG Read package exception, disconnecting")
            packageListener.onReadingThreadException()
            close()
            tolerance = 0
        }
    }

    // Reads exactly size bytes, growing the buffer only as data arrives.
    private fun readFully(size: Int): ByteArray {
        // A negative size taken from a header becomes an IOException and goes through the
        // tolerance path. A size of 0 returns an empty array without reading.
        if (size < 0) throw IOException("Invalid data size: $size")
        // The buffer is capped at 8192 bytes, so a large header length does not allocate up front.
        // For a size of 20000, reads of up to 8192, 8192 and 3616 bytes fill it, or more reads if
        // the stream returns fewer bytes.
        val chunk = ByteArray(minOf(size, 8192))
        val out = ByteArrayOutputStream(chunk.size)
        var remaining = size
        while (remaining > 0) {
            val n = inputStream.read(chunk, 0, minOf(remaining, chunk.size))
            if (n < 0) throw IOException("Unexpected end of stream")
            out.write(chunk, 0, n)
            remaining -= n
        }
        return out.toByteArray()
    }

    private fun wrapCommand(cmd: PackageClass?): Message {
        // obtainMessage takes a pooled Message already targeted at handlerOut, so sendMessage
        // delivers it to encode.
        val msg = handlerOut.obtainMessage()
        msg.obj = cmd
        return msg
    }

    /**
     * The first monitor packet is queued from the caller's thread, and later ones from the output
     * thread.
     */
    fun startMonitorRunnable() {
        RLog.d("$TAG start monitoring runnable")
        runnableMonitor.run()
    }

}
