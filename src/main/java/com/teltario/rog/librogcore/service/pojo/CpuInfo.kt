/*
 * Holds one reading of CPU monitor values, each paired with a maximum, parsed from an XML string.
 * update leaves the object it is called on unchanged and returns a fresh CpuInfo instead, where
 * fields with no matching element stay at zero. Each known element is matched by name prefix. It
 * supplies the current value from its Value attribute and the maximum from ValueMax.
 */
package com.teltario.rog.librogcore.service.pojo

import android.util.Xml

import com.teltario.rog.librogcore.util.Converter
import com.teltario.rog.libroglogger.RLog

import java.io.IOException
import java.io.StringReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class CpuInfo {
    var processFrequency = 0
    var memoryFrequency = 0
    var temperature = 0
    var voltage = 0.0f
    var usage = 0.0f

    var maxProcessFrequency = 0
    var maxMemoryFrequency = 0
    var maxTemperature = 0
    var maxVoltage = 0f
    var maxUsage = 0
    var fanSpeed = 0
    var maxFanSpeed = 0

    /**
     * A malformed document passes XmlPullParserException on to the caller. An IOException is only
     * logged, and the values read so far are still returned.
     */
    @Throws(XmlPullParserException::class)
    fun update(input: String): CpuInfo {
        val parser = Xml.newPullParser()
        val instance = CpuInfo()

        parser.setInput(StringReader(input))

        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    // With prefix matching, a repeated or suffixed tag overwrites the earlier
                    // reading because the last match wins. For example, Temperature2 coming after
                    // Temperature replaces both the temperature and its maximum.
                    if (parser.name.startsWith("ProcessorFrequency")) {
                        instance.processFrequency = Converter.toInt(parser.getAttributeValue(null, "Value"))
                        instance.maxProcessFrequency = Converter.toInt(parser.getAttributeValue(null, "ValueMax"))
                    }

                    if (parser.name.startsWith("MemoryFrequency")) {
                        instance.memoryFrequency = Converter.toInt(parser.getAttributeValue(null, "Value"))
                        instance.maxMemoryFrequency = Converter.toInt(parser.getAttributeValue(null, "ValueMax"))
                    }

                    if (parser.name.startsWith("Temperature")) {
                        instance.temperature = Converter.toInt(parser.getAttributeValue(null, "Value"))
                        instance.maxTemperature = Converter.toInt(parser.getAttributeValue(null, "ValueMax"))
                    }

                    if (parser.name.startsWith("Voltage")) {
                        instance.voltage = Converter.toFloat(parser.getAttributeValue(null, "Value"))
                        instance.maxVoltage = Converter.toFloat(parser.getAttributeValue(null, "ValueMax"))
                    }

                    if (parser.name.startsWith("Usage")) {
                        instance.usage = Converter.toFloat(parser.getAttributeValue(null, "Value"))
                        instance.maxUsage = Converter.toInt(parser.getAttributeValue(null, "ValueMax"))
                    }

                    if (parser.name.startsWith("FanSpeed")) {
                        instance.fanSpeed = Converter.toInt(parser.getAttributeValue(null, "Value"))
                        instance.maxFanSpeed = Converter.toInt(parser.getAttributeValue(null, "ValueMax"))
                    }
                }
                parser.next()
            }
        } catch (e: IOException) {
            RLog.e("$e")
        }

        return instance
    }

    /**
     * Prints each reading as value / maximum; this ignores nothing but is meant for log output.
     */
    override fun toString(): String {
        return "CpuInfo = {process = $processFrequency / $maxProcessFrequency, " +
                "memory = $memoryFrequency / $maxMemoryFrequency, " +
                "temperature = $temperature / $maxTemperature, " +
                "usage = $usage / $maxUsage, " +
                "fanSpeed = $fanSpeed/ $maxFanSpeed, " +
                "voltage = $voltage / $maxVoltage}"
    }
}
