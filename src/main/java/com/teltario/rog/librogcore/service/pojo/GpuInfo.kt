/*
 * Parses an XML report of GPU readings into a fresh GpuInfo and formats such a record as one line
 * of text. update walks the start tags with Android's pull parser. For tags whose names begin with
 * known prefixes, it converts the Value and ValueMax attributes through Converter, along with the
 * extra frequency attributes and GPUState, and stores them in a new instance. The receiver's own
 * fields are not touched, so callers must use the returned object. toString reads whichever
 * instance it is called on.
 */
package com.teltario.rog.librogcore.service.pojo

import android.util.Xml
import com.teltario.rog.librogcore.util.Converter
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class GpuInfo {

    /**
     * usage is held as a Float while its maximum is an Int, so the two can differ in precision.
     */
    var usage = 0f
    var maxUsage = 0
    var fanSpeed = 0
    var maxFanSpeed = 0
    var tgp = 0
    var maxTgp = 0
    var temperature = 0
    var maxTemperature = 0
    var voltage = 0f
    var maxVoltage = 0f
    var processFrequency = 0
    var maxProcessFrequency = 0
    var memoryFrequency = 0
    var maxMemoryFrequency = 0
    var baseFrequency = 0
    var boostFrequency = 0
    var ocFrequency = 0
    /**
     * Starts at 1, unlike the other fields, and changes only when a GpuInfo-prefixed tag is seen
     * and the input text contains GPUState.
     */
    var status = 1

    /**
     * XmlPullParserException from setInput or next reaches the caller, while IOException is caught
     * below.
     */
    @Throws(XmlPullParserException::class)
    fun update(input: String): GpuInfo {
        // A new object is built on each call, so values from an earlier parse never carry over;
        // anything missing from the input keeps its default of 0, or 1 for status.
        val coolerInfo = GpuInfo()
        val xmlPullParser = Xml.newPullParser()
        xmlPullParser.setInput(StringReader(input))

        try {
            // Only START_TAG events are acted on; text and end tags fall through to next(), which
            // moves the parser forward until END_DOCUMENT ends the loop.
            while (xmlPullParser.eventType != XmlPullParser.END_DOCUMENT) {
                when (xmlPullParser.eventType) {
                    XmlPullParser.START_TAG -> {
                        // The GPUState check searches the whole input string, not this tag. For
                        // <GpuInfo GPUState="2">, status becomes Converter.toInt("2").
                        if (xmlPullParser.name.startsWith("GpuInfo") && input.contains("GPUState")) {
                            val status = xmlPullParser.getAttributeValue(null, "GPUState")
                            coolerInfo.status = Converter.toInt(status)
                        }
                        // Matching is by name prefix, so a tag such as ProcessorFrequencyX is read
                        // too. When several matching tags appear, the last one overwrites the
                        // earlier values.
                        if (xmlPullParser.name.startsWith("ProcessorFrequency")) {
                            val value = xmlPullParser.getAttributeValue(null, "Value")
                            coolerInfo.processFrequency = Converter.toInt(value)

                            val valueMax = xmlPullParser.getAttributeValue(null, "ValueMax")
                            coolerInfo.maxProcessFrequency = Converter.toInt(valueMax)

                            val baseFrequency = xmlPullParser.getAttributeValue(null, "BaseFrequency")
                            coolerInfo.baseFrequency = Converter.toInt(baseFrequency)

                            val boostFrequency = xmlPullParser.getAttributeValue(null, "ROGBoostFrequency")
                            coolerInfo.boostFrequency = Converter.toInt(boostFrequency)

                            val ocFrequency = xmlPullParser.getAttributeValue(null, "OCFrequency")
                            coolerInfo.ocFrequency = Converter.toInt(ocFrequency)
                        }
                        if (xmlPullParser.name.startsWith("MemoryFrequency")) {
                            val value = xmlPullParser.getAttributeValue(null, "Value")
                            coolerInfo.memoryFrequency = Converter.toInt(value)

                            val valueMax = xmlPullParser.getAttributeValue(null, "ValueMax")
                            coolerInfo.maxMemoryFrequency = Converter.toInt(valueMax)
                        }
                        if (xmlPullParser.name.startsWith("Temperature")) {
                            val value = xmlPullParser.getAttributeValue(null, "Value")
                            coolerInfo.temperature = Converter.toInt(value)

                            val valueMax = xmlPullParser.getAttributeValue(null, "ValueMax")
                            coolerInfo.maxTemperature = Converter.toInt(valueMax)
                        }
                        if (xmlPullParser.name.startsWith("Voltage")) {
                            val value = xmlPullParser.getAttributeValue(null, "Value")
                            // Voltage is read as floats, like usage, while the other readings go
                            // through toInt.
                            coolerInfo.voltage = Converter.toFloat(value)

                            val valueMax = xmlPullParser.getAttributeValue(null, "ValueMax")
                            coolerInfo.maxVoltage = Converter.toFloat(valueMax)
                        }
                        if (xmlPullParser.name.startsWith("Usage")) {
                            val value = xmlPullParser.getAttributeValue(null, "Value")
                            coolerInfo.usage = Converter.toFloat(value)

                            val valueMax = xmlPullParser.getAttributeValue(null, "ValueMax")
                            // The maximum usage goes through toInt even though usage itself is
                            // parsed as a float.
                            coolerInfo.maxUsage = Converter.toInt(valueMax)
                        }
                        if (xmlPullParser.name.startsWith("FanSpeed")) {
                            val value = xmlPullParser.getAttributeValue(null, "Value")
                            coolerInfo.fanSpeed = Converter.toInt(value)

                            val valueMax = xmlPullParser.getAttributeValue(null, "ValueMax")
                            coolerInfo.maxFanSpeed = Converter.toInt(valueMax)
                        }
                        if (xmlPullParser.name.startsWith("TGP")) {
                            val value = xmlPullParser.getAttributeValue(null, "Value")
                            coolerInfo.tgp = Converter.toInt(value)

                            val valueMax = xmlPullParser.getAttributeValue(null, "ValueMax")
                            coolerInfo.maxTgp = Converter.toInt(valueMax)
                        }
                    }
                }
                xmlPullParser.next()
            }
        } catch (e: IOException) {
            // On an I/O error the loop stops and the fields filled so far are still returned.
            RLog.e(e.toString())
        }

        return coolerInfo
    }

    override fun toString(): String {
        // Builds the text from this instance's current field values, with each reading shown as
        // value / maximum where a maximum exists.
        return ("GPUInfo = {" +
                "process = " + processFrequency + " / " + maxProcessFrequency +
                ", memory = " + memoryFrequency + " / " + maxMemoryFrequency +
                ", baseFrequency = " + baseFrequency +
                ", boostFrequency = " + boostFrequency +
                ", status = " + status +
                ", temperature = " + temperature + " / " + maxTemperature +
                ", voltage = " + voltage + " / " + maxVoltage +
                ", usage = " + usage + " / " + maxUsage +
                ", tgp = " + tgp + " / " + maxTgp +
                ", fanSpeed = " + fanSpeed + " / " + maxFanSpeed +
                ", voltage = " + voltage + " / " + maxVoltage + '}')
    }

}
