/*
 * Holds connection targets parsed from QR-code XML: LAN IP and port pairs, a Bluetooth device
 * name, and cusId. parseQRCodeResult walks the XML with a pull parser. It adds a pair for each
 * start tag whose name begins with "LAN" and sets btName from tags beginning with "BT". A parse
 * error is logged and ends the walk, but entries already added are kept. ipInfo is never cleared,
 * so repeated parses append to it.
 */
package com.teltario.rog.librogcore.connection

import android.util.Xml

import com.teltario.rog.libroglogger.RLog

import java.io.IOException
import java.io.StringReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class ConnectionInfo() {
    var ipInfo: ArrayList<Pair<String, String>> = arrayListOf()
    var cusId: String = ""
    var btName = ""

    fun getBTName(): String {
        return btName
    }

    fun setBTName(btName: String) {
        this.btName = btName
    }

    fun parseQRCodeResult(qrcode: String) {
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(qrcode))

        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    // startsWith matches any tag name with this prefix, such as LAN1 and LAN2, and
                    // each adds one entry in document order. A missing attribute comes back null
                    // from getAttributeValue.
                    if (parser.name.startsWith("LAN")) {
                        val ip = parser.getAttributeValue(null, "IP")
                        val port = parser.getAttributeValue(null, "Port")
                        ipInfo.add(Pair(ip, port))
                    }
                    // The last BT tag wins, and a missing DeviceName sets btName to an empty string.
                    if (parser.name.startsWith("BT")) {
                        btName = parser.getAttributeValue(null, "DeviceName") ?: ""
                    }
                }
                parser.next()
            }
        } catch (e: IOException) {
            RLog.d(e.toString())
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            RLog.d("[REMOTE] NumberFormatException = $e")
        }
    }

    /**
     * Each entry is followed by ", ", so two LAN entries print as "{a:b}, {c:d}, " inside the
     * brackets.
     */
    override fun toString(): String {
        var ipString = ""
        for ((ip, port) in ipInfo) {
            ipString += "{$ip:$port}, "
        }
        return "[REMOTE] {ConnectionInfo : LAN = [$ipString], BT = $btName, CUS=$cusId}"
    }

}
