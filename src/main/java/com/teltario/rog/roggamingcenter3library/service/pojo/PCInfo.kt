/*
 * Builds a device status snapshot from one XML string when the object is constructed. The CpuInfo
 * and GpuInfo sections are cut out by plain string splitting and handed to fresh CpuInfo and
 * GpuInfo objects. A single pull-parser pass over the whole input then sends every start tag
 * through four parsers, and each parser acts only on tag names with its own prefixes. Fields that
 * the input never mentions keep their defaults. parseKeyStatus reads subBrand, so a DevInfo tag
 * must come before the ROGKey tag for the sub-brand to affect the key mapping.
 */
package com.teltario.rog.roggamingcenter3library.service.pojo

import android.util.Xml
import com.teltario.rog.roggamingcenter3library.util.Converter
import java.io.IOException
import java.io.StringReader
import kotlin.math.roundToInt
import org.xmlpull.v1.XmlPullParser
import timber.log.Timber

class PCInfo(input: String) {
    var version: String? = null
    var modelName = ""
    var cpuName = ""
    var gpuName = ""
    var subBrand = "ROG"
    var isRogProductLine = true
    var uwpVersion = ""

    /**
     * pc throttle gear mode
     * @see ThrottleGearMode
     */
    var throttleGearMode = ThrottleGearMode()

    var cpuInfo = CpuInfo()
    var gpuInfo = GpuInfo()
    private var hasReadCpuInfo = false
    var storageInfo = StorageInfo()
    var pcKey = PcKey()

    init {
        update(input)
    }

    private fun update(input: String) {
        // If is exist CPU info, parse.
        val cpuInfoTag = "<CpuInfo>"
        val cpuInfoTagEnd = "</CpuInfo>"
        if (input.contains(cpuInfoTag) && input.contains(cpuInfoTagEnd)) {
            val firstSplit = "<ASUS_ROG_GAMING_CENTER>"
            val endCpuInfoSplit = "<GpuInfo"
            // Takes the text between the "<ASUS_ROG_GAMING_CENTER>" marker and "<GpuInfo". The
            // input must contain that marker, or the split returns one element and [1] throws
            // IndexOutOfBoundsException.
            val cpuXML = input.split(firstSplit)[1].split(endCpuInfoSplit)[0]
            // A new CpuInfo replaces the default one only when both CpuInfo tags are present.
            // Otherwise the default CpuInfo stays.
            cpuInfo = CpuInfo().update(cpuXML)
        }

        // If is exist GPU info, parse.
        val gpuInfoTag = "<GpuInfo"
        val gpuInfoTagEnd = "</GpuInfo>"
        if (input.contains(gpuInfoTag) && input.contains(gpuInfoTagEnd)) {
            val firstSplit = "</CpuInfo>"
            val endGpuInfoSplit = "<StorageInfo>"
            // Takes the text after "</CpuInfo>" up to "<StorageInfo>"; without a CpuInfo block it
            // starts at the GpuInfo tag instead.
            val gpuXML = (if (input.contains(firstSplit)) input.split(firstSplit)[1]
                else input.substring(input.indexOf(gpuInfoTag))).split(endGpuInfoSplit)[0]
            gpuInfo = GpuInfo().update(gpuXML)
        }

        // This pass walks the entire input again, including the CPU and GPU sections already
        // handled by string splitting.
        val xmlParser = Xml.newPullParser()
        xmlParser.setInput(StringReader(input))
        try {
            var eventType = xmlParser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Every start tag goes to all four parsers. Because they match by name prefix,
                    // a tag such as "WindowsFoo" is treated the same as "Windows".
                    parseDevInfo(xmlParser)
                    parseThrottleGear(xmlParser)
                    parseStorageInfo(xmlParser)
                    parseKeyStatus(xmlParser)
                }
                eventType = xmlParser.next()
            }
            hasReadCpuInfo = false
        } catch (e: IOException) {
            Timber.e(e.toString())
        }
    }


    // Parse device info
    private fun parseDevInfo(xmlParser: XmlPullParser) {
        if (xmlParser.name.startsWith("DevInfo")) {
            modelName = xmlParser.getAttributeValue(null, "ModelName") ?: modelName
            cpuName = xmlParser.getAttributeValue(null, "CPU") ?: cpuName
            gpuName = xmlParser.getAttributeValue(null, "GPU") ?: gpuName
            version = xmlParser.getAttributeValue(null, "ProtocolVersion")
            subBrand = xmlParser.getAttributeValue(null, "SubBrand") ?: subBrand
            uwpVersion = xmlParser.getAttributeValue(null, "UWPVersion") ?: uwpVersion
        }
    }

    private fun parseThrottleGear(xmlParser: XmlPullParser) {
        if (xmlParser.name.startsWith("ThrottleGear")) {
            // ThrottleGearMode maps "0" to "4" onto Windows, Silent, Performance, Turbo and
            // Manual. For example, "2" selects Performance, and any other string leaves the mode
            // unchanged.
            throttleGearMode.setModeByString(xmlParser.getAttributeValue(null, "CurrentMode"))
            // Boolean.parseBoolean returns true only for the text "true", ignoring case. A missing
            // attribute or any other value gives false.
            throttleGearMode.isPadMode = java.lang.Boolean.parseBoolean(
                xmlParser.getAttributeValue(
                    null,
                    "IsPadMode"
                )
            )
            throttleGearMode.isVertical = java.lang.Boolean.parseBoolean(
                xmlParser.getAttributeValue(
                    null,
                    "IsVertical"
                )
            )
        }
        // Each mode tag (Windows, Silent, Performance, Turbo, Manual) reports through its IsEnable
        // attribute whether that throttle mode is supported.
        if (xmlParser.name.startsWith("Windows")) {
            throttleGearMode.isWindowSupport = java.lang.Boolean.parseBoolean(
                xmlParser.getAttributeValue(
                    null,
                    "IsEnable"
                )
            )
        }
        if (xmlParser.name.startsWith("Silent")) {
            throttleGearMode.isSilentSupport = java.lang.Boolean.parseBoolean(
                xmlParser.getAttributeValue(
                    null,
                    "IsEnable"
                )
            )
        }
        if (xmlParser.name.startsWith("Performance")) {
            throttleGearMode.isPerformanceSupport = java.lang.Boolean.parseBoolean(
                xmlParser.getAttributeValue(
                    null,
                    "IsEnable"
                )
            )
        }
        if (xmlParser.name.startsWith("Turbo")) {
            throttleGearMode.isTurboSupport = java.lang.Boolean.parseBoolean(
                xmlParser.getAttributeValue(
                    null,
                    "IsEnable"
                )
            )
        }
        if (xmlParser.name.startsWith("Manual")) {
            throttleGearMode.isManualModeSupport = java.lang.Boolean.parseBoolean(
                xmlParser.getAttributeValue(
                    null,
                    "IsEnable"
                )
            )
        }
    }


    private fun parseStorageInfo(xmlParser: XmlPullParser) {
        if (xmlParser.name.startsWith("DiskSize")) {
            val valueStr = xmlParser.getAttributeValue(null, "Value")
            val valueMaxStr = xmlParser.getAttributeValue(null, "ValueMax")
            val value = Converter.toFloat(valueStr)
            val maxValue = Converter.toFloat(valueMaxStr)
            storageInfo.maxDiskSize = Converter.floatFormatter(maxValue, 1)
            // The stored value is ValueMax minus Value, not Value itself. For example, Value 120
            // and ValueMax 512 give maxDiskSize 512 and diskSize 392, before
            // Converter.floatFormatter is applied.
            storageInfo.diskSize = Converter.floatFormatter(maxValue - value, 1)
        }
        if (xmlParser.name.startsWith("MemorySize")) {
            val valueStr = xmlParser.getAttributeValue(null, "Value")
            val valueMaxStr = xmlParser.getAttributeValue(null, "ValueMax")
            val value = Converter.toFloat(valueStr)
            val maxValue = Converter.toFloat(valueMaxStr)
            storageInfo.maxMemorySize = Converter.floatFormatter(maxValue, 1)
            // This uses the same subtraction as disk size. Value 6 with ValueMax 16 stores
            // memorySize 10 and maxMemorySize 16.
            storageInfo.memorySize = Converter.floatFormatter(maxValue - value, 1)
        }
        if (xmlParser.name.startsWith("FanAcoustic")) {
            val valueStr = xmlParser.getAttributeValue(null, "Value")
            val value = Converter.toFloat(valueStr).roundToInt()
            storageInfo.fanAcoustic = Converter.toFloat(xmlParser.getAttributeValue(null, "Value"))
            storageInfo.maxFanAcoustic = Converter.toFloat(xmlParser.getAttributeValue(null, "ValueMax"))
            // The flag is true only when Value rounds to -1. For example, "-1" and "-0.6" both
            // give true, while "0" gives false.
            storageInfo.isFanAcoustic = value == -1
        }
    }

    private fun parseKeyStatus(xmlParser: XmlPullParser) {
        if (xmlParser.name.startsWith("ESS")) {
            pcKey.amplifier =
                java.lang.Boolean.parseBoolean(xmlParser.getAttributeValue(null, "Status"))
        }
        if (xmlParser.name.startsWith("WinKey")) {
            pcKey.win = java.lang.Boolean.parseBoolean(xmlParser.getAttributeValue(null, "Status"))
        }
        if (xmlParser.name.startsWith("ROGKey")) {
            // The same ROGKey Status goes to pcKey.rog when subBrand is "ROG", which is the
            // default, and to pcKey.acKey otherwise. isRogProductLine is updated to match.
            if (subBrand == "ROG") {
                isRogProductLine = true
                pcKey.rog = java.lang.Boolean.parseBoolean(xmlParser.getAttributeValue(null, "Status"))
            } else {
                isRogProductLine = false
                pcKey.acKey = java.lang.Boolean.parseBoolean(xmlParser.getAttributeValue(null, "Status"))
            }
        }
        if (xmlParser.name.startsWith("TouchPad")) {
            pcKey.touchPad = java.lang.Boolean.parseBoolean(xmlParser.getAttributeValue(null, "Status"))
        }
        if (xmlParser.name.startsWith("ODControl")) {
            val valueStr = xmlParser.getAttributeValue(null, "Status")
            val status = Converter.toInt(valueStr)
            // Status is read twice. As an integer it sets support: 2 means unsupported and any
            // other value means supported. As a boolean it sets odControl, which is true only for
            // the text "true", so a numeric Status such as "1" leaves odControl false.
            pcKey.ODControlSupport = if (status == 2) false else true
            pcKey.odControl =
                java.lang.Boolean.parseBoolean(xmlParser.getAttributeValue(null, "Status"))
        }
    }


    /**
     * Only the device names, versions and three key states are included. Throttle, storage, CPU
     * and GPU details are left out.
     */
    override fun toString(): String {
        return "PcInfo = { modelName : $modelName, cpuName : $cpuName, gpuName : $gpuName, version : $version, subBrand : $subBrand, uwpVersion : $uwpVersion, winkey = ${pcKey.win}, rogKey = ${pcKey.rog}, tPad = ${pcKey.touchPad}}"
    }
}
