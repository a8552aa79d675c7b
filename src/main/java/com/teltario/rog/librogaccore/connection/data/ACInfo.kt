/*
 * Holds descriptive device fields and fills them either from an XML string or from a DeviceInfo
 * packet. The XML path visits each start tag in document order and copies attributes from any tag
 * whose name starts with DevInfo, so a later such tag overwrites an earlier one. The packet path
 * assigns all eight fields directly. toString prints every field in one line.
 */
package com.teltario.rog.librogaccore.connection.data

import android.util.Xml
import com.teltario.rog.librogaccore.connection.cmds.type.ROGCommPacket
import com.teltario.rog.librogaccore.util.ext.readAttribute
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class ACInfo {
    /**
     * Stays null until one of the init overloads assigns it.
     */
    var version: String? = null
    var modelName: String = ""
    var cpuName: String = ""
    var gpuName: String = ""
    /**
     * These defaults stay in place until an init call replaces them.
     */
    var subBrand: String = "ROG"
    var uwpVersion: String = "0.0.0"
    var deviceId: String = ""
    var rogId: String = ""

    /**
     * Fields keep their previous values unless a tag named DevInfo... is found; deviceId and rogId
     * are never set by this overload. A malformed document is logged like a read error.
     */
    fun init(packageString: String) {
        val xmlPullParser: XmlPullParser = Xml.newPullParser()
        xmlPullParser.setInput(StringReader(packageString))
        try {
            while (xmlPullParser.eventType != XmlPullParser.END_DOCUMENT) {

                if (xmlPullParser.eventType == XmlPullParser.START_TAG) {
                    parseDeviceInfo(xmlPullParser)
                }
                // Advancing here is what moves the loop toward END_DOCUMENT; without it the same
                // event would be checked forever.
                xmlPullParser.next()
            }

        } catch (e: IOException) {
            RLog.e("$e")
        } catch (e: XmlPullParserException) {
            RLog.e("$e")
        }
    }

    /**
     * Overwrites every field, including deviceId and rogId; brandLine 1 gives "ROG", and any other
     * value, for example 0 or 2, gives "TUF".
     */
    fun init(packet: ROGCommPacket.DeviceInfo) = packet.let {
        version = it.protocol
        modelName = it.model
        cpuName = it.cpuInfo
        gpuName = it.gpuInfo
        subBrand = if (it.brandLine == 1) "ROG" else "TUF"
        uwpVersion = it.uwpVersion
        deviceId = it.deviceID
        rogId = it.rogID
    }

    private fun parseDeviceInfo(parser: XmlPullParser) {
        // Only the tag name prefix is checked, so a tag such as DevInfoX also matches.
        if (parser.name.startsWith("DevInfo")) {
            modelName = parser.readAttribute("ModelName")
            cpuName = parser.readAttribute("CPU")
            gpuName = parser.readAttribute("GPU")
            version = parser.readAttribute("ProtocolVersion")
            subBrand = parser.readAttribute("SubBrand")
            uwpVersion = parser.readAttribute("UWPVersion")
        }
    }

    override fun toString(): String {
        return "PcInfo = { modelName : $modelName, cpuName : $cpuName, gpuName : $gpuName, version : $version, " +
                "subBrand : $subBrand, uwpVersion : $uwpVersion, deviceId : $deviceId, rogId : $rogId, }"
    }
}
