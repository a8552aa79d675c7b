/*
 * Builds a snapshot of a PC's state from one XML status string, with all parsing done during
 * construction. The CpuInfo and GpuInfo sections are cut out by plain string splitting and handed
 * to their own update methods. One pull-parser pass over the whole text then sends every start tag
 * through four matchers. Each matcher tests the tag name by prefix and copies attributes into the
 * brand, model, throttle gear, storage and key fields. Tags are applied in document order, so a
 * later matching tag overwrites earlier values, and the ROG key result depends on whether DevInfo
 * has already set subBrand.
 */
package com.teltario.rog.librogcore.service.pojo

import android.util.Xml
import com.teltario.rog.librogcore.util.Converter
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.StringReader
import kotlin.math.roundToInt
import org.xmlpull.v1.XmlPullParser

class PCInfo(input: String) {

    var version : String? = null
    var modelName : String = ""
    var cpuName : String = ""
    var gpuName : String = ""
    /**
     * Stays "ROG" only until a DevInfo tag is parsed, and DevInfo replaces it with an empty string
     * when its SubBrand attribute is absent.
     */
    var subBrand : String = "ROG"
    var isRogProductLine : Boolean = true
    var uwpVersion : String = ""

    var throttleGearMode : ThrottleGearMode = ThrottleGearMode()

    var cpuInfo : CpuInfo = CpuInfo()
    var gpuInfo : GpuInfo = GpuInfo()
    var storageInfo : StorageInfo = StorageInfo()
    var pcKey : PcKey = PcKey()

    private var hasReadCpuInfo = false
    init {
        update(input)
    }

    private fun update(input : String ) {
        // The CpuInfo and GpuInfo sections are cut out of the raw text and parsed separately.
        if (input.contains("<CpuInfo>") && (input.contains("</CpuInfo>")) ) {
            // Element 1 is the text after the first occurrence of the split tag, and the next line
            // keeps only what comes before the first "<GpuInfo".
            val cpuStringList = input.split("<ASUS_ROG_GAMING_CENTER>")
            val cpuString = cpuStringList[1].split("<GpuInfo")[0]
            this.cpuInfo = CpuInfo().update(cpuString)

        }
        if (input.contains("<GpuInfo") && (input.contains("</GpuInfo>")) && input.contains("</CpuInfo>")) {
            // The GPU text is taken from after "</CpuInfo>", so the CpuInfo close tag is
            // checked as well as the GpuInfo tags.
            val gpuStringList = input.split("</CpuInfo>")
            // Keeps the text between the first "</CpuInfo>" and the following "<StorageInfo>";
            // with no StorageInfo tag, split returns the whole remainder as element 0, so
            // everything after the CPU section is passed.
            val gpuString = gpuStringList[1].split("<StorageInfo>")[0]
            this.gpuInfo = GpuInfo().update(gpuString)

        }


        // The full input is parsed again here, CPU and GPU sections included, so tags inside those
        // sections still reach the matchers if their names match a prefix.
        val parser = Xml.newPullParser()
        val input = StringReader(input)
        try {
            parser.setInput(input)
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    // Only start tags carry the attributes read; every start tag is offered to all
                    // four matchers, and each one ignores names it does not recognise.
                    XmlPullParser.START_TAG -> {
                        parseDevInfo(parser)
                        parseThrottleGear(parser)
                        parseStorageInfo(parser)
                        parseKeyStatus(parser)
                    }
                }
                parser.next()
            }
            hasReadCpuInfo = false
        } catch (exception: IOException) {
            RLog.e(exception.toString())
        }
    }
    private fun parseDevInfo(parser: XmlPullParser){

        if (parser.name.startsWith("DevInfo")) {
            // A missing attribute becomes "", so a DevInfo tag without SubBrand clears the "ROG"
            // default, and later ROGKey tags then go to acKey.
            modelName = parser.getAttributeValue(null, "ModelName") ?: ""
            cpuName = parser.getAttributeValue(null, "CPU") ?: ""
            gpuName = parser.getAttributeValue(null, "GPU") ?: ""
            version = parser.getAttributeValue(null,"ProtocolVersion") ?: ""
            subBrand = parser.getAttributeValue(null,"SubBrand") ?: ""
            uwpVersion = parser.getAttributeValue(null,"UWPVersion") ?: ""
        }

    }

    private fun parseThrottleGear(parser: XmlPullParser){

        if (parser.name.startsWith("ThrottleGear")) {
            throttleGearMode.setModeByString (parser.getAttributeValue(null, "CurrentMode"))
            // parseBoolean gives true only for "true" in any letter case; a missing or other value
            // gives false.
            throttleGearMode.isPadMode = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "IsPadMode"))
            throttleGearMode.isVertical = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "IsVertical"))
        }
        if (parser.name.startsWith("Windows")) {

            // Each mode tag's IsEnable says whether that mode is offered; because of the prefix
            // test, any tag name beginning with "Windows" matches here.
            throttleGearMode.isWindowSupport = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "IsEnable"))
        }
        if (parser.name.startsWith("Silent")) {

            throttleGearMode.isSilentSupport = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "IsEnable"))
        }
        if (parser.name.startsWith("Performance")) {

            throttleGearMode.isPerformanceSupport = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "IsEnable"))
        }
        if (parser.name.startsWith("Turbo")) {

            throttleGearMode.isTurboSupport = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "IsEnable"))
        }
        if (parser.name.startsWith("Manual")) {

            throttleGearMode.isManualModeSupport = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "IsEnable"))
        }
    }

    private fun parseStorageInfo(parser: XmlPullParser) {

        if (parser.name.startsWith("DiskSize")) {

            // Example: Value 120 and ValueMax 512 give maxDiskSize from 512 and diskSize from 512
            // - 120 = 392, each passed through Converter.floatFormatter with 1.
            val value = Converter.toFloat(parser.getAttributeValue(null, "Value"))
            val max = Converter.toFloat(parser.getAttributeValue(null, "ValueMax"))

            storageInfo.maxDiskSize = Converter.floatFormatter(max,1)

            /**
             * disk size will be used.
             */
            storageInfo.diskSize = Converter.floatFormatter(max-value, 1)

        }
        // Same arithmetic as DiskSize: memorySize comes from ValueMax minus Value.
        if (parser.name.startsWith("MemorySize")) {
            val value = Converter.toFloat(parser.getAttributeValue(null, "Value"))
            val max = Converter.toFloat(parser.getAttributeValue(null, "ValueMax"))

            storageInfo.maxMemorySize = Converter.floatFormatter(max,1)

            /**
             * memory size will be used.
             */
            storageInfo.memorySize = Converter.floatFormatter(max-value, 1)

        }

        if (parser.name.startsWith("FanAcoustic")) {
            // The rounded value drives the flag, so isFanAcoustic is true for any reading that
            // rounds to -1, such as -1 or -0.8, while fanAcoustic keeps the unrounded reading.
            val value = Converter.toFloat(parser.getAttributeValue(null, "Value")).roundToInt()
            storageInfo.fanAcoustic = Converter.toFloat(parser.getAttributeValue(null,"Value"))
            storageInfo.maxFanAcoustic = Converter.toFloat(parser.getAttributeValue(null,"ValueMax"))
            storageInfo.isFanAcoustic = (value == -1)
        }
    }

    private fun parseKeyStatus(parser: XmlPullParser) {

        // Each key tag is applied only when its Status attribute is present, and that presence
        // sets isSystemConfigFeatureSupport, which this pass never clears.
        if (parser.name.startsWith("ESS")) {
            val essString = parser.getAttributeValue(null, "Status")
            essString?.let {
                pcKey.amplifier = java.lang.Boolean.parseBoolean(essString)
                pcKey.isSystemConfigFeatureSupport = pcKey.isSystemConfigFeatureSupport.or(true)
            }
        }

        if (parser.name.startsWith("WinKey")) {
            val keyString = parser.getAttributeValue(null, "Status")
            keyString?.let {
                pcKey.win = java.lang.Boolean.parseBoolean(keyString)
                pcKey.isSystemConfigFeatureSupport = pcKey.isSystemConfigFeatureSupport.or(true)
            }
        }

        if (parser.name.startsWith("ROGKey")) {
            val keyString = parser.getAttributeValue(null, "Status")
            keyString?.let{
                pcKey.isSystemConfigFeatureSupport = pcKey.isSystemConfigFeatureSupport.or(true)
                // The comparison is exact, so a subBrand of "" or any other text routes the status
                // to acKey and marks the PC as outside the ROG product line.
                if (subBrand == "ROG") {
                    isRogProductLine = true
                    pcKey.rog = java.lang.Boolean.parseBoolean(keyString)
                } else {
                    isRogProductLine = false
                    pcKey.acKey = java.lang.Boolean.parseBoolean(keyString)
                }
            }
        }

        if (parser.name.startsWith("TouchPad")) {
            val keyString = parser.getAttributeValue(null, "Status")
            keyString?.let {
                pcKey.touchPad = java.lang.Boolean.parseBoolean(keyString)
                pcKey.isSystemConfigFeatureSupport = pcKey.isSystemConfigFeatureSupport.or(true)
            }
        }


        // Status 2 marks the control as unsupported and leaves the feature flag unchanged; 1 means
        // supported and on; other values such as 0 mean supported but off.
        if (parser.name.startsWith("ODControl")) {
            val keyString = parser.getAttributeValue(null, "Status")
            keyString?.let {
                val value = Converter.toInt(keyString)
                pcKey.ODControlSupport = value != 2
                pcKey.odControl = Converter.toInt(keyString) == 1
                pcKey.isSystemConfigFeatureSupport = pcKey.isSystemConfigFeatureSupport.or(value != 2)
            }
        }
    }


    /**
     * Lists only the identity fields and three key states; throttle, storage, CPU and GPU details
     * are left out.
     */
    override fun toString(): String {
        return "PcInfo = { modelName : $modelName, cpuName : $cpuName, gpuName : $gpuName, version : $version, subBrand : $subBrand, uwpVersion : $uwpVersion, winkey = ${pcKey.win}, rogKey = ${pcKey.rog}, tPad = ${pcKey.touchPad}}"
    }

}
