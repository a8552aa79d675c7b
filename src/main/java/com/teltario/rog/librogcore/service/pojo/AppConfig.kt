/*
 * Builds one application's configuration from an XML string and optional icon bytes, parsing them
 * once in the constructor. The element named after the type supplies support, name, current mode
 * and icon, and each AppProfile element adds an (ID, Name) pair to profileList. Read and parse
 * errors are logged and end the parse. The object then keeps only the fields filled before the
 * error, and support stays false if the type element was never reached.
 */
package com.teltario.rog.librogcore.service.pojo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Xml

import com.teltario.rog.libroglogger.RLog

import java.io.IOException
import java.io.StringReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class AppConfig(
    input: String,
    type: Type,
    private val extendData: ByteArray?
) {
    var support: Boolean = false
    var appType: Type = type
    var name: String = ""
    var selectedId: String = ""
    var icon: Bitmap? = null
    var profileList: ArrayList<Pair<String, String>> = ArrayList()

    init {
        parseData(input)
    }

    /**
     * Finds the profile whose ID equals selectedId and returns its name without spaces. For
     * example, selectedId "2" with the pair ("2", "Turbo Mode") gives "TurboMode", and no match
     * gives an empty string.
     */
    fun getModeName(): String {
        return profileList.firstOrNull { it.first == selectedId }?.second?.replace(" ", "")
            ?: ""
    }

    private fun parseData(input: String) {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(input))

        try {
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    RLog.s("AppConfig Receive input : $input")
                    when {
                        // This prefix match picks out only the element for appType, even when the
                        // document also holds other apps' elements. The map has an entry for every
                        // Type, so the non-null assertion holds.
                        parser.name.startsWith(appConfigTypeString[appType]!!) -> {
                            support = true
                            this.name = appConfigTypeString[this.appType]!!
                            this.selectedId = parser.getAttributeValue(null, "CurrentMode") ?: ""
                            val iconSize = parser.getAttributeValue(null, "Size")?.toIntOrNull()
                            // Size only decides whether decoding is tried. Size 500 with 400 bytes
                            // skips it and leaves icon null, while a Size from 1 up to the byte
                            // count decodes the whole array.
                            if (extendData != null && iconSize != null) {
                                if (iconSize > 0 && iconSize <= extendData.size) {
                                    this.icon =
                                        BitmapFactory.decodeByteArray(extendData, 0, extendData.size)
                                }
                                RLog.d("AppConfig extendData : $extendData, iconSize = $iconSize / ${extendData.size}")
                            }
                        }
                        // This check runs after the type check, so a tag name matching both
                        // prefixes is handled only as the type element.
                        parser.name.startsWith("AppProfile") -> {
                            val id = parser.getAttributeValue(null, "ID")
                            val name = parser.getAttributeValue(null, "Name")
                            this.profileList.add(Pair(id, name))
                        }
                    }
                }
                parser.next()
            }
        } catch (e: IOException) {
            RLog.e("AppConfig : $e")
        } catch (e: XmlPullParserException) {
            RLog.e("AppConfig : $e")
        }
    }

    override fun toString(): String {
        return "AppConfig { name = ${appConfigTypeString[appType]!!}, selectedId  = $selectedId, profileList = $profileList }"
    }

    enum class Type {
        GameFirst,
        GameVisual,
        SonicStudio,
        SonicRadar
    }

    companion object {
        /**
         * Gives each Type the tag prefix used when parsing and the name shown in toString; all
         * four values are listed.
         */
        val appConfigTypeString: Map<Type, String> = mapOf(
            Type.GameFirst to "GameFirst",
            Type.GameVisual to "GameVisual",
            Type.SonicRadar to "SonicRadar",
            Type.SonicStudio to "SonicStudio"
        )
    }
}
