/*
 * Listens on a multicast group for an XML announcement whose CusID matches the one given to start,
 * then reports the sender's address and port through LanListener. start opens a new socket and
 * posts the broadcast runnable to a HandlerThread. Each run receives once and reposts itself when
 * nothing matching arrives. start, broadcast and stop share the socket, handler, thread and
 * runnable, so start must run before stop.
 */
package com.teltario.rog.roggamingcenter3library.connection.socket

import android.os.Handler
import android.os.HandlerThread
import android.util.Xml
import java.io.IOException
import java.io.StringReader
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import timber.log.Timber

class MulticastHelper(private val lanListener: LanListener) {

    private val multicastAddress : InetAddress = InetAddress.getByName("224.77.77.77")
    private var multicastSocket = MulticastSocket(MULTICAST_SOCKET_PORT)
    private var cusId = ""
    private var timeoutCount = 0
    private var hasFoundServerAddress = false
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var runnable: Runnable? = null









    fun start(cusId:String) {
        Timber.d("Start auto connect with $cusId")
        this.cusId = cusId
        timeoutCount = 0
        // stop closes the socket, so each start opens a new one, replacing the one built at
        // construction.
        multicastSocket = MulticastSocket(MULTICAST_SOCKET_PORT)
        multicastSocket.joinGroup(multicastAddress)
        multicastSocket.soTimeout = TIMEOUT
        multicastSocket.receiveBufferSize = DATAGRAM_LENGTH
        if (thread == null) {
            thread = HandlerThread("THREAD_MULTICAST")
            thread?.start()
        }
        if (handler == null) {
            val looper = thread!!.looper
            handler = Handler(looper)
        }
        val runnable = Runnable {
            broadcast()
        }

        handler!!.post(runnable)
        this.runnable = runnable
    }

    fun stop() {
        Timber.d("stop auto connect with $cusId")
        handler?.removeCallbacks(runnable!!)
        try {
            multicastSocket.leaveGroup(multicastAddress)
            multicastSocket.close()
            thread?.quitSafely()
            handler = null
            thread = null
        } catch (e: Exception) {
            Timber.e("Socket exception : $e")
        }
    }

    private fun broadcast() {
        try {
            Timber.d("Multicast broadcasting {${timeoutCount}}")

            // Datagrams longer than 128 bytes are cut to fit the buffer, and trim below strips the
            // zero padding left in unused bytes.
            val packet = DatagramPacket(ByteArray(DATAGRAM_LENGTH), DATAGRAM_LENGTH)
            // Blocks for up to TIMEOUT ms. A SocketTimeoutException is an IOException, so it lands
            // in the catch as a failed pass.
            multicastSocket.receive(packet)

            // A datagram whose CusID differs from this.cusId counts as one pass without an answer,
            // and listening continues.
            if (findCusID(String(packet.data, Charsets.UTF_8).trim()) == cusId) {
                Timber.d("Receive CusId= ${findCusID(String(packet.data,Charsets.UTF_8).trim())}")
                Timber.d("hostAddress = ${packet.address.hostAddress}, port= ${packet.port}")
                packet.address.hostAddress?.let {
                    lanListener.onReceiveIp(it,packet.port)
                    // On a match the runnable is not reposted, so listening ends. The socket stays
                    // joined until stop.
                    handler?.removeCallbacks(runnable!!)
                    hasFoundServerAddress = true
                }
            } else {
                throw IOException("Got different cus ID")
            }
        } catch (e: IOException) {
            Timber.e("RogLoginManager broadcast exception :$e")
            // The count is tested before it rises. With TIMEOUT_COUNT 10, the twelfth failed pass
            // (count 11) reports onTimeout, about 24 s when every receive waits its full 2 s.
            if (timeoutCount > TIMEOUT_COUNT) {
                lanListener.onTimeout()
                timeoutCount = 0
                stop()
                return
            }
            //loop
            runnable?.let { runnable ->
                handler?.removeCallbacks(runnable)
                handler?.post(runnable)
            }
            timeoutCount++
        }
    }

    /**
     * Needs both ASUS_ARMOURY_CRATE markers and a <LAN fragment. It parses the text after the
     * first opening marker up to the first closing one and returns the CusID of the first start
     * tag whose name begins with LAN. For example, <ASUS_ARMOURY_CRATE><LAN
     * CusID="a1"/></ASUS_ARMOURY_CRATE> gives a1. A missing attribute or marker, or an XML error,
     * gives an empty string.
     */
    private fun findCusID(multicastIp : String): String {
        var cusID = ""
        if(multicastIp.contains("<ASUS_ARMOURY_CRATE>") &&
            multicastIp.contains("</ASUS_ARMOURY_CRATE>") &&
            multicastIp.contains("<LAN")){
            val broadcastArray = multicastIp.split("</ASUS_ARMOURY_CRATE>")[0].split("<ASUS_ARMOURY_CRATE>")

            try {
                val parser = Xml.newPullParser()
                parser.setInput(StringReader(broadcastArray[1]))
                while(parser.eventType != XmlPullParser.END_DOCUMENT){
                    if (parser.eventType == XmlPullParser.START_TAG) {
                        when {
                            parser.name.startsWith("LAN") -> {
                                cusID = parser.getAttributeValue(null, "CusID") ?: ""
                                return cusID
                            }
                        }
                    }
                    parser.next()
                }
            } catch (e: XmlPullParserException) {
                Timber.e("Multicast parse exception : $e")
            }
        }

        return cusID
    }

    companion object{
        private const val MULTICAST_SOCKET_PORT = 12177
        private const val DATAGRAM_LENGTH = 128
        private const val TIMEOUT_COUNT = 10
        private const val TIMEOUT = 2 * 1000
    }

}
