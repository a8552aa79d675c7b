/*
 * Tracks the device's operating mode, its pad-mode and vertical flags, and a map from each mode to
 * whether it is enabled. The state is filled either by update(String), which walks an XML string
 * with a pull parser, or by update(OperatingInfo), which decodes bit masks from a packet. Map
 * entries are only added, overwritten or removed, never cleared as a whole, so keys from an
 * earlier update stay unless the new input touches them. isSameAs compares the mode and flags but
 * ignores the map.
 */
package com.teltario.rog.librogaccore.connection.data.ac

import android.util.Xml
import com.teltario.rog.librogaccore.connection.cmds.BLECharacteristic
import com.teltario.rog.librogaccore.connection.cmds.type.ROGCommPacket
import com.teltario.rog.librogaccore.util.ext.readAttribute
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class OperationMode {
    /**
     * val is both the number matched by setModeByString and the bit position tested in the enable
     * and display masks, so renumbering an entry changes both decodings.
     */
    enum class Type(val `val`: Int, val stringRes: Int, val bleCharacteristic: BLECharacteristic) {
        Windows(0, com.teltario.rog.librogaccore.R.string.operating_windows, BLECharacteristic.OPERATING),
        Silent(1, com.teltario.rog.librogaccore.R.string.operating_silent, BLECharacteristic.OPERATING),
        Performance(2, com.teltario.rog.librogaccore.R.string.operating_performance, BLECharacteristic.OPERATING),
        Turbo(3, com.teltario.rog.librogaccore.R.string.operating_turbo, BLECharacteristic.OPERATING),
        Manual(4, com.teltario.rog.librogaccore.R.string.operating_manual, BLECharacteristic.OPERATING)
    }

    var mode: Type = Type.Windows
    var isPadMode: Boolean = false
    var isVertical: Boolean = false
    val list: MutableMap<Type, Boolean> = mutableMapOf()

    fun setModeByString(mode: String) {
        // Throws NumberFormatException for non-numeric text, and NullPointerException through !!
        // for a number outside 0 to 4.
        this.mode = Type.entries.find { it.`val` == mode.toInt() }!!
    }

    fun setModeByType(mode: Type) {
        this.mode = mode
    }

    fun update(packageString: String) {
        val parser: XmlPullParser = Xml.newPullParser()
        parser.setInput(StringReader(packageString))

        // Malformed input is logged like a read error and leaves the fields read so far.
        try {
            // The parser starts on START_DOCUMENT, and each pass inspects the current event and
            // then advances with next(), so the loop ends once the document end is reached.
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    val tag = parser.name

                    // Tag names are matched by prefix, so a tag such as WindowsMode also counts;
                    // String.toBoolean gives true only for "true" in any letter case, and anything
                    // else gives false.
                    if (tag.startsWith("ThrottleGear")) {
                        setModeByString(parser.readAttribute("CurrentMode"))
                        isPadMode = parser.readAttribute("IsPadMode").toBoolean()
                        isVertical = parser.readAttribute("IsVertical").toBoolean()
                    }

                    if (tag.startsWith("Windows")) {
                        list[Type.Windows] = parser.readAttribute("IsEnable").toBoolean()
                    }
                    if (tag.startsWith("Silent")) {
                        list[Type.Silent] = parser.readAttribute("IsEnable").toBoolean()
                    }
                    if (tag.startsWith("Performance")) {
                        list[Type.Performance] = parser.readAttribute("IsEnable").toBoolean()
                    }
                    if (tag.startsWith("Turbo")) {
                        list[Type.Turbo] = parser.readAttribute("IsEnable").toBoolean()
                    }
                    if (tag.startsWith("Manual")) {
                        list[Type.Manual] = parser.readAttribute("IsEnable").toBoolean()
                    }
                }

                parser.next()
            }
        } catch (e: IOException) {
            RLog.e(e.toString())
        } catch (e: XmlPullParserException) {
            RLog.e(e.toString())
        }
    }

    fun update(packet: ROGCommPacket.OperatingInfo) {

        // Uses the same lookup as setModeByString and fails with NullPointerException when
        // currentMode matches no entry.
        mode = Type.entries.find { it.`val` == packet.currentMode.toInt() }!!
        isPadMode = packet.isPadMode
        isVertical = packet.isVertical

        // For enableModes 21 (binary 10101), Windows, Performance and Manual become true, and
        // Silent and Turbo become false.
        list[Type.Windows] = isEnabled(packet.enableModes, Type.Windows)
        list[Type.Silent] = isEnabled(packet.enableModes, Type.Silent)
        list[Type.Performance] = isEnabled(packet.enableModes, Type.Performance)
        list[Type.Turbo] = isEnabled(packet.enableModes, Type.Turbo)
        list[Type.Manual] = isEnabled(packet.enableModes, Type.Manual)

        // Runs after the enable bits, so a clear display bit removes the mode from the map
        // whatever its enable bit said; displayModes 15 (binary 01111) drops only Manual.
        checkIsDisplayed(packet.displayModes, Type.Windows)
        checkIsDisplayed(packet.displayModes, Type.Silent)
        checkIsDisplayed(packet.displayModes, Type.Performance)
        checkIsDisplayed(packet.displayModes, Type.Turbo)
        checkIsDisplayed(packet.displayModes, Type.Manual)
    }

    fun isSameAs(target: OperationMode): Boolean {
        return (this.mode == target.mode) &&
                (this.isPadMode == target.isPadMode) &&
                (this.isVertical == target.isVertical)
    }

    /**
     * Shifts the mode's bit down to position 0 and masks it; infix shr and and bind tighter than
     * ==, so the comparison applies to the masked bit.
     */
    private fun isEnabled(enableModes: Int, type: Type): Boolean = (enableModes shr type.`val`) and 1 == 1

    private fun checkIsDisplayed(displayModes: Int, type: Type) {
        if ((displayModes shr type.`val`) and 1 != 1) {
            if (list.containsKey(type)) list.remove(type)
        }
    }

    override fun toString(): String {
        var list = ""
        for (key in this.list.keys) {
            list += "<$key : ${this.list[key]}>,"
        }
        return "OperationMode = {mode = $mode, isPadMode = $isPadMode, isVertical = $isVertical. $list}"
    }
}
