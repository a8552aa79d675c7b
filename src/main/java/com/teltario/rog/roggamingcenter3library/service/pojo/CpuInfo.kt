/*
 * Holds one CPU sample of current and maximum readings and parses those readings from XML. update
 * scans the input with a pull parser and fills a new CpuInfo while leaving the receiver unchanged,
 * so callers must use the returned object. Each reading is a tag carrying Value and ValueMax
 * attributes, which Converter turns into Int or Float values. An IOException is logged and the
 * partly filled result is still returned.
 */
package com.teltario.rog.roggamingcenter3library.service.pojo

import android.util.Xml
import com.teltario.rog.roggamingcenter3library.util.Converter
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import timber.log.Timber
import java.io.IOException
import java.io.StringReader

class CpuInfo {

    var processFrequency: Int = 0
    var memoryFrequency: Int = 0
    var temperature: Int = 0
    /**
     * Usage and voltage are floats, but maxUsage is an Int, so the ValueMax for Usage goes through
     * Converter.toInt.
     */
    var usage: Float = 0f
    var fanSpeed: Int = 0
    var voltage: Float = 0f
    var maxProcessFrequency: Int = 0
    var maxMemoryFrequency: Int = 0
    var maxTemperature: Int = 0
    var maxUsage: Int = 0
    var maxFanSpeed: Int = 0
    var maxVoltage: Float = 0f

    @Throws(XmlPullParserException::class)
    fun update(input: String): CpuInfo {
        val xpp = Xml.newPullParser()
        // Fields without a matching tag stay at their default of 0. For example, input with only a
        // Temperature tag yields zero frequencies.
        val cpuInfo = CpuInfo()
        xpp.setInput(StringReader(input))
        try {
            var eventType = xpp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Tags are matched by name prefix, and the checks are independent ifs, so each tag
                // is tested against every prefix. A later tag with the same prefix overwrites the
                // earlier values.
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.name.startsWith("ProcessorFrequency")) {
                        cpuInfo.processFrequency = Converter.toInt(xpp.getAttributeValue(null, "Value"))
                        cpuInfo.maxProcessFrequency = Converter.toInt(xpp.getAttributeValue(null, "ValueMax"))
                    }
                    if (xpp.name.startsWith("MemoryFrequency")) {
                        cpuInfo.memoryFrequency = Converter.toInt(xpp.getAttributeValue(null, "Value"))
                        cpuInfo.maxMemoryFrequency = Converter.toInt(xpp.getAttributeValue(null, "ValueMax"))
                    }
                    if (xpp.name.startsWith("Temperature")) {
                        cpuInfo.temperature = Converter.toInt(xpp.getAttributeValue(null, "Value"))
                        cpuInfo.maxTemperature = Converter.toInt(xpp.getAttributeValue(null, "ValueMax"))
                    }
                    if (xpp.name.startsWith("Voltage")) {
                        cpuInfo.voltage = Converter.toFloat(xpp.getAttributeValue(null, "Value"))
                        cpuInfo.maxVoltage = Converter.toFloat(xpp.getAttributeValue(null, "ValueMax"))
                    }
                    if (xpp.name.startsWith("Usage")) {
                        cpuInfo.usage = Converter.toFloat(xpp.getAttributeValue(null, "Value"))
                        cpuInfo.maxUsage = Converter.toInt(xpp.getAttributeValue(null, "ValueMax"))
                    }
                    if (xpp.name.startsWith("FanSpeed")) {
                        cpuInfo.fanSpeed = Converter.toInt(xpp.getAttributeValue(null, "Value"))
                        cpuInfo.maxFanSpeed = Converter.toInt(xpp.getAttributeValue(null, "ValueMax"))
                    }
                }
                eventType = xpp.next()
            }
        } catch (e: IOException) {
            // Only IOException is caught here. The declared XmlPullParserException propagates to
            // the caller, and update returns no result.
            Timber.e(e.toString())
        }
        return cpuInfo
    }

    override fun toString(): String {
        return "CpuInfo = {" +
                "process = $processFrequency / $maxProcessFrequency" +
                ", memory = $memoryFrequency / $maxMemoryFrequency" +
                ", temperature = $temperature / $maxTemperature" +
                ", usage = $usage / $maxUsage" +
                ", fanSpeed = $fanSpeed/ $maxFanSpeed" +
                ", voltage = $voltage / $maxVoltage}"
    }
}
