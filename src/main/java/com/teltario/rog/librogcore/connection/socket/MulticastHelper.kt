/*
 * Waits on a multicast group for an XML announcement whose CusID matches the one given to start(),
 * then reports the sender's address and announced port. start() resets the counters, reopens the
 * group socket and posts broadcast() on a private handler thread. Each broadcast() run waits for
 * one datagram and reposts itself until a match is found or the attempt limit passes.
 * setWifiManager() must be called before start(), because broadcast() dereferences the manager.
 */
package com.teltario.rog.librogcore.connection.socket

import android.net.wifi.WifiManager
import android.os.Handler
import android.os.HandlerThread
import android.util.Xml
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.libroglogger.RLog
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.StringReader
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket

class MulticastHelper(private val lanListener: LanListener) {

    companion object {
        private const val TAG = "[SOCKET]"
        /**
         * Receive buffer size in bytes; a longer datagram is cut to its first 128 bytes, so an
         * announcement must fit within that to keep its closing tag.
         */
        private const val DATAGRAM_LENGTH = 128
        private const val TIMEOUT = 2000
        /**
         * Together with the check in broadcast(), attempts run while the counter goes from 0 to
         * 10, and the run at 11 times out: twelve receives of up to TIMEOUT ms each, about 24
         * seconds at most.
         */
        private const val TIMEOUT_COUNT = 10
    }

    private val multicastAddress: InetAddress = InetAddress.getByName(Const.IP_MULTICAST)
    private var multicastSocket: MulticastSocket? = null

    private var runnable: Runnable? = null
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var wifiManager: WifiManager? = null

    private var hasFoundServerAddress = false
    private var timeoutCount = 0
    private var cusId = ""

    fun start(cusId: String) {
        RLog.s("$TAG CUS ID = $cusId")

        RLog.d("$TAG auto connect start")

        this.cusId = cusId
        hasFoundServerAddress = false
        timeoutCount = 0

        // Closes a socket left from an earlier start(), so a repeated start() keeps only one group
        // socket open.
        multicastSocket?.run {
            leaveGroup(multicastAddress)
            close()
            multicastSocket = null
        }

        multicastSocket = MulticastSocket(Const.PORT_MULTICAST)
        multicastSocket?.joinGroup(multicastAddress)
        // The read timeout makes receive() throw after two seconds without a packet, which ends
        // that attempt through the IOException catch in broadcast().
        multicastSocket?.soTimeout = TIMEOUT
        multicastSocket?.receiveBufferSize = DATAGRAM_LENGTH

        // The thread and handler are created once and reused across start() calls until stop()
        // clears them.
        if (thread == null) {
            thread = HandlerThread(Const.THREAD_MULTICAST).apply {
                start()
            }
        }

        if (handler == null) {
            handler = Handler(thread!!.looper)
        }

        runnable = Runnable {
            broadcast()
        }
        handler!!.post(runnable!!)
    }

    fun stop() {
        RLog.d("$TAG stop auto connect")

        if (handler != null)
            handler!!.removeCallbacks(runnable!!)

        try {
            multicastSocket?.leaveGroup(multicastAddress)
            multicastSocket?.close()
            multicastSocket = null

            thread?.quitSafely()
            handler = null
            thread = null

        } catch (e: Exception) {
            RLog.e("$TAG Socket exception : $e")
        }
    }

    fun setWifiManager(wifiManager: WifiManager) {
        this.wifiManager = wifiManager
    }

    private fun broadcast() {
        var multicastLock: WifiManager.MulticastLock? = null
        try {
            RLog.d("$TAG broadcasting {$timeoutCount}")
            // A new lock is created for each attempt and is not reference-counted, so the single
            // release in finally turns it off.
            multicastLock = wifiManager!!.createMulticastLock(Const.THREAD_MULTICAST)

            multicastLock.setReferenceCounted(false)
            multicastLock.acquire()

            val datagramPacket = DatagramPacket(ByteArray(DATAGRAM_LENGTH), DATAGRAM_LENGTH)
            // Blocks this handler thread until a datagram arrives or the read timeout fires.
            multicastSocket?.receive(datagramPacket)

            // The packet text is parsed once for each lookup, and a match needs the CusID to equal
            // the one given to start() exactly.
            if (findCusID(String(datagramPacket.data).trim()) == cusId) {

                RLog.s(
                    "$TAG Receive CusId= ${findCusID(String(datagramPacket.data).trim())}, " +
                            "Port= ${findPort(String(datagramPacket.data).trim())}"
                )
                RLog.s("$TAG hostAddress = ${datagramPacket.address.hostAddress}, port= ${datagramPacket.port}")

                val serverPort = findPort(String(datagramPacket.data).trim()).toIntOrNull()
                // Example: Port="5555" passes and is reported, while Port="70000" or a non-number
                // fails, so the run counts as a miss and is retried.
                if (datagramPacket.address.hostAddress != null &&
                    serverPort != null && serverPort in 1..65535
                ) {
                    RLog.d("$TAG Found host, remove runnable.")

                    lanListener.onReceiveIp(
                        datagramPacket.address.hostAddress!!,
                        serverPort
                    )
                    if (handler != null)
                        handler?.removeCallbacks(runnable!!)
                    hasFoundServerAddress = true
                }

            } else {
                RLog.e("$TAG Got different cus ID")
            }
        } catch (e: IOException) {
            RLog.e("$TAG RogLoginManager broadcast exception :$e")
        } finally {
            multicastLock?.release()
        }

        // Runs after every attempt, whether it succeeded or failed. stop() is called here on the
        // handler thread itself, and quitSafely lets the current run finish first.
        if (timeoutCount > TIMEOUT_COUNT) {
            lanListener.onTimeout()
            timeoutCount = 0
            stop()
        } else {
            if (!hasFoundServerAddress) {
                runnable?.let {
                    handler?.removeCallbacks(it)
                    handler?.post(it)
                }
                timeoutCount++
            }
        }
    }

    /**
     * Reads the CusID attribute of the first element whose name starts with LAN inside the root
     * tag. Returns an empty string when a tag is missing, no such element exists or parsing fails.
     */
    private fun findCusID(input: String): String {
        var cusID = ""
        if (input.contains("<ASUS_ARMOURY_CRATE>") &&
            input.contains("</ASUS_ARMOURY_CRATE>") &&
            input.contains("<LAN")
        ) {
            // Keeps only the text between the first opening and the first closing root tag, which
            // also drops any padding after the closing tag. If the opening tag appears only after
            // the closing one, nothing is found.
            val firstSplited = input.split("</ASUS_ARMOURY_CRATE>")[0]
                .split("<ASUS_ARMOURY_CRATE>").getOrNull(1) ?: return cusID

            try {
                val xmlPullParser = Xml.newPullParser()
                xmlPullParser.setInput(StringReader(firstSplited))

                // Advances one event at a time and stops at the first matching start tag, so any
                // later LAN elements are ignored.
                while (xmlPullParser.eventType != XmlPullParser.END_DOCUMENT) {
                    if (xmlPullParser.eventType == XmlPullParser.START_TAG) {
                        if (xmlPullParser.name?.startsWith("LAN") == true) {
                            cusID = xmlPullParser.getAttributeValue(null, "CusID") ?: ""
                            break
                        }
                    }
                    xmlPullParser.next()
                }
            } catch (e: XmlPullParserException) {
                RLog.e("$TAG Parse exception : $e")
            }
        }
        return cusID
    }

    /**
     * Same walk as findCusID, but returns the Port attribute as text.
     */
    private fun findPort(input: String): String {
        var port = ""
        if (input.contains("<ASUS_ARMOURY_CRATE>") &&
            input.contains("</ASUS_ARMOURY_CRATE>") &&
            input.contains("<LAN")
        ) {
            val firstSplited = input.split("</ASUS_ARMOURY_CRATE>")[0]
                .split("<ASUS_ARMOURY_CRATE>").getOrNull(1) ?: return port

            try {
                val xmlPullParser = Xml.newPullParser()
                xmlPullParser.setInput(StringReader(firstSplited))

                while (xmlPullParser.eventType != XmlPullParser.END_DOCUMENT) {
                    if (xmlPullParser.eventType == XmlPullParser.START_TAG) {
                        if (xmlPullParser.name?.startsWith("LAN") == true) {
                            port = xmlPullParser.getAttributeValue(null, "Port") ?: ""
                            break
                        }
                    }
                    xmlPullParser.next()
                }
            } catch (e: XmlPullParserException) {
                RLog.e("$TAG Parse exception : $e")
            }
        }
        return port
    }
}
