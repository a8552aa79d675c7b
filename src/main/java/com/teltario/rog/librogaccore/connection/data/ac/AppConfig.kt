/*
 * Parses an XML app configuration string at construction into an AppConfigObject for one Type.
 * Start tags are visited in document order. A tag whose name starts with the type's string creates
 * obj, taking its CurrentMode attribute as the selected id. Later tags starting with AppProfile
 * append (ID, Name) pairs to obj's profile list. Profiles that appear before the type tag are
 * dropped because obj is still null, and a second type tag replaces obj along with the profiles
 * already collected. Read or parse errors are logged and leave obj as far as parsing got.
 */
package com.teltario.rog.librogaccore.connection.data.ac

import android.util.Xml
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.cmds.BLECharacteristic
import com.teltario.rog.librogaccore.ui.remote.data.AppConfigObject
import com.teltario.rog.librogaccore.util.ext.readAttribute
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class AppConfig(input: String, private val type: Type, private val extendData: ByteArray? = null) {
    /**
     * Stays null when no tag matches the type's prefix.
     */
    var obj: AppConfigObject? = null

    init {
        parseData(input)
    }

    private fun parseData(input: String) {
        val xmlPullParser: XmlPullParser = Xml.newPullParser()
        xmlPullParser.setInput(StringReader(input))

        try {
            while (xmlPullParser.eventType != XmlPullParser.END_DOCUMENT) {
                if (xmlPullParser.eventType == XmlPullParser.START_TAG) {
                    // The !! holds because the companion map has an entry for each of the four
                    // Type constants; GameVisual and GameVisualNew share the GameVisual prefix, so
                    // both match the same tags.
                    if (xmlPullParser.name.startsWith(AppConfigTypeString[type]!!)) {
                        // CurrentMode may be absent, in which case readAttribute returns "".
                        obj = AppConfigObject(type, selectedId = xmlPullParser.readAttribute("CurrentMode"))
                    } else if (xmlPullParser.name.startsWith("AppProfile")) {
                        val id = xmlPullParser.readAttribute("ID")
                        val name = xmlPullParser.readAttribute("Name")

                        // The safe call silently skips profiles that appear while obj is still
                        // null.
                        obj?.profileList?.add(Pair(id, name))
                    }
                }

                xmlPullParser.next()
            }
        } catch (e: IOException) {
            RLog.e("AppConfig : $e")
        } catch (e: XmlPullParserException) {
            RLog.e("AppConfig : $e")
        }
    }

    /**
     * val is not unique, because GameVisual and GameVisualNew both use 0, so it cannot tell those
     * two apart.
     */
    enum class Type(val `val`: Int, val stringRes: Int, val drawableRes: Int, val bleCharacteristic: BLECharacteristic) {
        GameVisual(0, R.string.app_gamevisual, R.drawable.ac_mobile_game_visual, BLECharacteristic.APP_CONFIG),
        GameFirst(1, R.string.app_gamefirst, R.drawable.ac_mobile_game_frist, BLECharacteristic.APP_CONFIG),
        SonicRadar(2, R.string.app_sonicradar, R.drawable.ac_mobile_sonic_radar, BLECharacteristic.APP_CONFIG),
        GameVisualNew(0, R.string.app_gamevisual, R.drawable.ac_mobile_game_visual_new, BLECharacteristic.APP_CONFIG);
    }

    companion object {
        /**
         * Maps each Type to the tag name prefix that parseData looks for.
         */
        private val AppConfigTypeString = mapOf(
                Type.GameFirst to "GameFirst",
                Type.GameVisual to "GameVisual",
                Type.SonicRadar to "SonicRadar",
                Type.GameVisualNew to "GameVisual"
        )
    }

}
