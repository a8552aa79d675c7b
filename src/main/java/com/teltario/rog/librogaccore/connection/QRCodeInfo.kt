/*
 * Parses the XML payload of a scanned QR code into fields and turns them into a ConnectionInfo.
 * parseQRCodeResult fills the fields, choosing each element by name prefix, and toConnectionInfo
 * and toString read them afterward. Until a matching element is seen, the fields keep empty
 * strings, "0" and "0.0.0".
 */
package com.teltario.rog.librogaccore.connection

import android.util.Xml
import com.teltario.rog.librogaccore.util.ext.readAttribute
import com.teltario.rog.libroglogger.RLog
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.StringReader

class QRCodeInfo {
    /**
     * Collects (IP, Port) string pairs from every LAN element; a second parse adds to this list
     * instead of replacing it.
     */
    var ipInfo: ArrayList<Pair<String, String>> = arrayListOf()
    private var bleName = ""
    private var bleV2Name = ""
    private var btName = ""
    private var address = ""
    private var acr = "0"
    private var acv = "0.0.0"

    fun getBLEName(): String {
        return bleName
    }
    fun getBLEV2Name(): String {
        return bleV2Name
    }

    fun getBTName(): String {
        return btName
    }

    fun setBTName(btName: String) {
        this.btName = btName
    }

    fun setAddress(address: String) {
        this.address = address
    }

    /**
     * Visits every start tag; a parse error ends the walk but keeps the values read so far, and
     * where several elements match the same prefix, the last one wins.
     */
    fun parseQRCodeResult(qrcode: String) {
        val parser = Xml.newPullParser()

        parser.setInput(StringReader(qrcode))

        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().startsWith("LAN")) {
                        var ip = parser.readAttribute("IP")
                        var port = parser.readAttribute("Port")
                        ipInfo.add(Pair(ip, port))
                    }

                    // An AC6BLE element also starts with AC, so the check below reads R and V from
                    // it as well.
                    if (parser.getName().startsWith("AC6BLE")) {
                        bleV2Name = parser.readAttribute("DeviceID")
                    } else if (parser.getName().startsWith("BLE")) {
                        bleName = parser.readAttribute("AdvertisingName")
                    }

                    if (parser.getName().startsWith("BT")) {
                        btName = parser.readAttribute("DeviceName")
                        address = parser.readAttribute("MAC")
                    }

                    if (parser.getName().startsWith("AC")) {
                        acr = parser.readAttribute("R")
                        acv = parser.readAttribute("V")
                    }
                }
                parser.next()
            }
        } catch (e: IOException) {
            RLog.d(e.toString())
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            RLog.d("[REMOTE_CONNECTION] NumberFormatException = $e")
        }
    }

    fun toConnectionInfo(): ConnectionInfo {
        val lanInfo = ArrayList<LanInfo>()
        ipInfo.forEach {
            // toInt() throws NumberFormatException on a non-numeric port, and the exception
            // escapes both this method and toString().
            val item = LanInfo(it.first, it.second.toInt())
            // Entries equal by LanInfo's equals are kept once, so two LAN elements with the same
            // IP and Port give a single entry.
            if (lanInfo.contains(item) == false) {
                lanInfo.add(item)
            }
        }
        return ConnectionInfo(
            btName,
            address,
            bleName,
            bleV2Name,
            lanInfo.toList(),
            acr,
            acv
        )
    }

    override fun toString(): String {
        return "[QRCodeInfo] ${toConnectionInfo().toJsonString()}"
    }
}
