/*
 * Holds connection endpoints read from a QR code's XML. parseQRCodeResult walks every pull-parser
 * event and fills ip and port from elements whose name starts with LAN0, bleName from BLE, and
 * btName from BT. A later matching element overwrites an earlier one, and parsing never sets
 * cusId.
 */
package com.teltario.rog.roggamingcenter3library.connection

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import timber.log.Timber
import java.io.IOException

class ConnectionInfo {
    var ip = ""
    var port = ""
    /**
     * bleName and btName keep these Java getter names and can only be set by the parser.
     */
    @get:JvmName("getBLEName")
    var bleName = ""
        private set
    @get:JvmName("getBTName")
    var btName = ""
        private set
    var cusId = ""

    override fun toString(): String {
        return "{ConnectionInfo : LAN = $ip:$port, BLE = $bleName, BT = $btName, CUS=$cusId}"
    }

    fun parseQRCodeResult(qrcode: String) {
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(qrcode.reader())
        // An IO or XML error ends the walk early; fields already assigned keep their new values
        // and the rest keep their previous contents.
        try {
            run {
                while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType == XmlPullParser.START_TAG) {
                        if (parser.name.startsWith("LAN0")) {
                            // getAttributeValue returns null for a missing attribute, which
                            // is stored as an empty string in these non-null fields.
                            ip = parser.getAttributeValue(null, "IP") ?: ""
                            port = parser.getAttributeValue(null, "Port") ?: ""
                        }

                        if (parser.name.startsWith("BLE")) {
                            bleName = parser.getAttributeValue(null, "AdvertisingName") ?: ""
                        }
                        if (parser.name.startsWith("BT")) {
                            btName = parser.getAttributeValue(null, "DeviceName") ?: ""
                        }
                    }
                    parser.next()
                }
            }
        } catch (e: IOException) {
            Timber.d(e.toString())
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            Timber.d("NumberFormatException = $e")
        }
    }

}
