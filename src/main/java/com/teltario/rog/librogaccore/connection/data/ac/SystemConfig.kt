/*
 * Holds a map from feature Type to an integer status, filled either from an XML string or from a
 * binary SystemConfig packet. The XML path visits every start tag and matches tag-name prefixes.
 * The packet path reads one Short per feature by SFeatureType ordinal and decodes it with
 * parseStatus. Both paths only add or overwrite entries and never clear the map, so values from
 * earlier updates persist. The subBrand "ROG" sends the shared key status to RogKey, and any other
 * value sends it to ACKey.
 */
package com.teltario.rog.librogaccore.connection.data.ac

import android.util.Xml
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.cmds.BLECharacteristic
import com.teltario.rog.librogaccore.connection.cmds.type.ROGCommPacket
import com.teltario.rog.librogaccore.connection.cmds.type.SFeatureType
import com.teltario.rog.librogaccore.util.Converter
import com.teltario.rog.librogaccore.util.ext.readAttribute
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.StringReader
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class SystemConfig {
    /**
     * A key appears only after some update stored a status for it.
     */
    val list: MutableMap<Type, Int> = mutableMapOf()

    /**
     * An IOException or XmlPullParserException is logged and ends the walk. Entries stored before
     * the error stay in the map.
     */
    fun update(packageString: String, subBrand: String) {
        val parser = Xml.newPullParser().also {
            it.setInput(StringReader(packageString))
        }
        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                // Matching is by prefix, so any tag name beginning with "WinKey" counts. A later
                // matching tag overwrites an earlier one.
                if (parser.eventType == XmlPullParser.START_TAG && parser.name.startsWith("WinKey")) {
                    val status = parser.readAttribute("Status")
                    list[Type.WinKey] = Converter.booleanToInt(status)
                }
                if (parser.eventType == XmlPullParser.START_TAG && parser.name.startsWith("ROGKey")) {
                    val status = parser.readAttribute("Status")
                    if (subBrand == "ROG") {
                        list[Type.RogKey] = Converter.booleanToInt(status)
                    } else {
                        list[Type.ACKey] = Converter.booleanToInt(status)
                    }
                }
                if (parser.eventType == XmlPullParser.START_TAG && parser.name.startsWith("TouchPad")) {
                    val status = parser.readAttribute("Status")
                    list[Type.TouchPad] = Converter.booleanToInt(status)
                }
                if (parser.eventType == XmlPullParser.START_TAG && parser.name.startsWith("ODControl")) {
                    val status = parser.readAttribute("Status")
                    // "true" and "false" are recognised case-insensitively and go through
                    // booleanToInt. Any other text, such as a number, goes through Converter.toInt
                    // instead.
                    when (status.lowercase(Locale.ROOT)) {
                        "true" -> {
                            list[Type.OdControl] = Converter.booleanToInt(status)
                        }
                        "false" -> {
                            list[Type.OdControl] = Converter.booleanToInt(status)
                        }
                        else -> {
                            list[Type.OdControl] = Converter.toInt(status)
                        }
                    }
                }
                // Advancing here is what moves the loop forward. Without it, eventType never
                // changes and the loop never ends.
                parser.next()
            }
        } catch (e: IOException) {
            RLog.e(e.toString())
        } catch (e: XmlPullParserException) {
            RLog.e(e.toString())
        }
    }

    fun update(packet: ROGCommPacket.SystemConfig, subBrand: String) {
        // Passing UNKNOWN makes updateFeatureStatus return at once, so Amplifier is never set from
        // a packet.
        updateFeatureStatus(packet, Type.Amplifier, SFeatureType.UNKNOWN)
        updateFeatureStatus(packet, Type.WinKey, SFeatureType.WinKey)
        updateFeatureStatus(packet, Type.TouchPad, SFeatureType.TouchPad)
        updateFeatureStatus(packet, Type.OdControl, SFeatureType.PanelOverdrive)
        if (subBrand == "ROG") {
            updateFeatureStatus(packet, Type.RogKey, SFeatureType.ROGKey)
        } else {
            updateFeatureStatus(packet, Type.ACKey, SFeatureType.ROGKey)
        }
    }

    fun isSameAs(target: SystemConfig): Boolean {
        // Map equality compares contents, so insertion order does not matter, but a key missing on
        // one side makes the configs differ.
        return list == target.list
    }

    private fun updateFeatureStatus(packet: ROGCommPacket.SystemConfig, type: Type, sFeatureType: SFeatureType) {
        if (sFeatureType == SFeatureType.UNKNOWN) return
        // The index is the enum ordinal, so featuresStatus must follow SFeatureType's declaration
        // order. An out-of-range ordinal throws.
        parseStatus(packet.featuresStatus[sFeatureType.ordinal]).let {
            // When the presence bit is clear, any previous value for the type is kept unchanged.
            if (it.second) list[type] = it.first
        }
    }

    // Value is taken from bits 0 and 8; bit 4 marks the status as present.
    private fun parseStatus(featureStatus: Short): Pair<Int, Boolean> {
        // For example, 0x0111 gives value 1 + 256 = 257 with presence true, while 0x0001 gives
        // value 1 with presence false. The value is therefore always 0, 1, 256 or 257.
        return Pair(
            (featureStatus.toInt() and 0x01) + (featureStatus.toInt() and 0x0100),
            (featureStatus.toInt() and 0x0010) > 0
        )
    }

    override fun toString(): String {
        // Each entry is appended with a trailing comma, so the result looks like "SystemConfig =
        // {<WinKey = 1>,}".
        var values = ""
        for ((key, value) in list) {
            values += "<$key = $value>,"
        }
        return "SystemConfig = {$values}"
    }

    /**
     * Each constant pairs a numeric id with display resources, a BLE characteristic and a feature
     * type. ACKey and RogKey share SFeatureType.ROGKey.
     */
    enum class Type constructor(
        val `val`: Int,
        val stringRes: Int,
        val drawableRes: Int,
        val bleCharacteristic: BLECharacteristic,
        val sFeatureType: SFeatureType
    ) {
        WinKey(
            0,
            R.string.winkey,
            R.drawable.ac_mobile_windows_key,
            BLECharacteristic.SYSTEM_CONFIG,
            SFeatureType.WinKey
        ),
        ACKey(
            1,
            R.string.ackey,
            R.drawable.ac_mobile_ac_key,
            BLECharacteristic.SYSTEM_CONFIG,
            SFeatureType.ROGKey
        ),
        RogKey(
            2,
            R.string.rogkey,
            R.drawable.ac_mobile_rog_key,
            BLECharacteristic.SYSTEM_CONFIG,
            SFeatureType.ROGKey
        ),
        TouchPad(
            3,
            R.string.touchpad,
            R.drawable.ac_mobile_touchpad,
            BLECharacteristic.SYSTEM_CONFIG,
            SFeatureType.TouchPad
        ),
        OdControl(
            4,
            R.string.odcontrol,
            R.drawable.ac_mobile_od_control,
            BLECharacteristic.SYSTEM_CONFIG,
            SFeatureType.PanelOverdrive
        ),
        Amplifier(
            5,
            R.string.amplifier,
            R.drawable.ac_mobile_headset,
            BLECharacteristic.SYSTEM_CONFIG,
            SFeatureType.ROGSound
        );
    }
}
