/*
 * Holds one snapshot of GPU readings and fills it from an XML string. update runs a pull parser
 * over the text and, for each start tag whose name begins with a known prefix, converts that tag's
 * attributes through Converter into the matching pair of current and maximum fields. The result
 * goes into a new object that update returns, and the object it is called on is left unchanged.
 * toString prints most of the pairs as "value / max" for logging.
 */
package com.teltario.rog.roggamingcenter3library.service.pojo

import android.util.Xml
import com.teltario.rog.roggamingcenter3library.util.Converter
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import timber.log.Timber

class GpuInfo {
    // GPUState attribute of <GpuInfo>
    var status = 1

    // <ProcessorFrequency Value="300" ValueMax="1700" >
    var processFrequency = 0
    var maxProcessFrequency = 0

    // <MemoryFrequency Value="810" ValueMax="1300">
    var memoryFrequency = 0
    var maxMemoryFrequency = 0

    // <Temperature Value="30" ValueMax="104"/>
    var temperature = 0
    var maxTemperature = 0

    // <Voltage Value="0" ValueMax="2"/>
    var voltage = 0f
    var maxVoltage = 0f

    // <Usage Value="11" ValueMax="100"/>
    var usage = 0f
    var maxUsage = 0

    var fanSpeed = 0
    var maxFanSpeed = 0

    var tgp = 0
    var maxTgp = 0

    /**
     * These come from extra attributes on the ProcessorFrequency tag, not from tags of their own.
     */
    var baseFrequency = 0
    var boostFrequency = 0
    var ocFrequency = 0

    @Throws(XmlPullParserException::class)
    fun update(input: String): GpuInfo {
        val pullParser = Xml.newPullParser()
        // Callers must use the returned object, since every assignment below targets info and not
        // this.
        val info = GpuInfo()
        pullParser.setInput(StringReader(input))
        try {
            // The event type is checked at the top of each pass and advanced only at the bottom,
            // so each event is seen once and END_DOCUMENT ends the loop.
            while (pullParser.eventType != XmlPullParser.END_DOCUMENT) {
                if (pullParser.eventType == XmlPullParser.START_TAG) {
                    // The GPUState test searches the whole input text, not this tag. startsWith
                    // matches by prefix, so a tag named "TemperatureLimit" would also fill the
                    // Temperature fields.
                    if (pullParser.name.startsWith("GpuInfo") && input.contains("GPUState")) {
                        info.status = Converter.toInt(pullParser.getAttributeValue(null, "GPUState"))
                    }
                    // These are separate ifs, not else-ifs. When two tags share a prefix, the
                    // later tag overwrites the earlier one's values.
                    if (pullParser.name.startsWith("ProcessorFrequency")) {
                        info.processFrequency = Converter.toInt(pullParser.getAttributeValue(null, "Value"))
                        info.maxProcessFrequency = Converter.toInt(pullParser.getAttributeValue(null, "ValueMax"))
                        info.baseFrequency = Converter.toInt(pullParser.getAttributeValue(null, "BaseFrequency"))
                        info.boostFrequency = Converter.toInt(pullParser.getAttributeValue(null, "ROGBoostFrequency"))
                        info.ocFrequency = Converter.toInt(pullParser.getAttributeValue(null, "OCFrequency"))
                    }
                    if (pullParser.name.startsWith("MemoryFrequency")) {
                        info.memoryFrequency = Converter.toInt(pullParser.getAttributeValue(null, "Value"))
                        info.maxMemoryFrequency = Converter.toInt(pullParser.getAttributeValue(null, "ValueMax"))
                    }
                    if (pullParser.name.startsWith("Temperature")) {
                        info.temperature = Converter.toInt(pullParser.getAttributeValue(null, "Value"))
                        info.maxTemperature = Converter.toInt(pullParser.getAttributeValue(null, "ValueMax"))
                    }
                    if (pullParser.name.startsWith("Voltage")) {
                        // Voltage is parsed as a float so that fractional readings such as "1.2"
                        // keep their decimals.
                        info.voltage = Converter.toFloat(pullParser.getAttributeValue(null, "Value"))
                        info.maxVoltage = Converter.toFloat(pullParser.getAttributeValue(null, "ValueMax"))
                    }
                    if (pullParser.name.startsWith("Usage")) {
                        // Usage keeps decimals, but its maximum is parsed as an integer.
                        info.usage = Converter.toFloat(pullParser.getAttributeValue(null, "Value"))
                        info.maxUsage = Converter.toInt(pullParser.getAttributeValue(null, "ValueMax"))
                    }
                    if (pullParser.name.startsWith("FanSpeed")) {
                        info.fanSpeed = Converter.toInt(pullParser.getAttributeValue(null, "Value"))
                        info.maxFanSpeed = Converter.toInt(pullParser.getAttributeValue(null, "ValueMax"))
                    }
                    if (pullParser.name.startsWith("TGP")) {
                        info.tgp = Converter.toInt(pullParser.getAttributeValue(null, "Value"))
                        info.maxTgp = Converter.toInt(pullParser.getAttributeValue(null, "ValueMax"))
                    }
                }
                // An XmlPullParserException thrown here or above leaves the method, as @Throws
                // declares.
                pullParser.next()
            }
        } catch (e: IOException) {
            // An IOException is only logged, so the caller gets whatever fields were filled before
            // the failure.
            Timber.e(e.toString())
        }

        return info
    }

    /**
     * Reads the current fields, e.g. temperature 30 with maximum 104 prints as "temperature = 30 /
     * 104".
     */
    override fun toString(): String {
        return "GPUInfo = {" +
                "process = " + processFrequency + " / " + maxProcessFrequency + ", " +
                "memory = " + memoryFrequency + " / " + maxMemoryFrequency + ", " +
                "baseFrequency = " + baseFrequency + ", " +
                "boostFrequency = " + boostFrequency + ", " +
                "status = " + status + ", " +
                "temperature = " + temperature + " / " + maxTemperature + ", " +
                "voltage = " + voltage + " / " + maxVoltage + ", " +
                "usage = " + usage + " / " + maxUsage + ", " +
                "tgp = " + tgp + " / " + maxTgp + ", " +
                "fanSpeed = " + fanSpeed + " / " + maxFanSpeed + ", " +
                "voltage = " + voltage + " / " + maxVoltage + "}"

    }
}
