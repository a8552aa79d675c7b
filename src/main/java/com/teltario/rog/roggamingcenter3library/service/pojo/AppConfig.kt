/*
 * Builds an app's config by scanning an XML string with a pull parser when the object is
 * constructed. The tag whose name starts with the type's string from appConfigTypeString marks the
 * app as supported and supplies its current mode and an optional icon size. Every AppProfile tag
 * adds an (ID, Name) pair to profileList. The icon bytes come from extendData, not from the XML.
 * getModeName later looks up the selected profile's name in that list.
 */
package com.teltario.rog.roggamingcenter3library.service.pojo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import timber.log.Timber
import java.io.IOException
import java.io.StringReader

class AppConfig(input: String, type: Type, private val extendData: ByteArray?) {

    enum class Type {
        GameFirst,
        GameVisual,
        SonicStudio,
        SonicRadar,
    }

    var icon: Bitmap? = null
    var support: Boolean = false
    var appType: Type = type
    var name: String = ""
    var selectedId: String = ""

    var profileList: ArrayList<Pair<String, String>> = ArrayList()
    /**
     * Searches the profiles in order by ID and returns an empty string when selectedId is empty or
     * matches no profile.
     */
    fun getModeName() : String{
        for(item in profileList) {
            if(item.first == selectedId) {
                return  item.second
            }
        }
        return ""
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block runs after
     * the properties above are set. Moving it earlier would leave profileList unset when parseData
     * adds to it.
     */
    init {
        parseData(input)
    }

    private fun parseData(input: String) {
        val xpp = Xml.newPullParser()
        xpp.setInput(StringReader(input))
        try {
            var eventType = xpp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Tags match by prefix. The !! holds because every Type has an entry in
                    // appConfigTypeString. A later matching tag overwrites the earlier values.
                    if(xpp.name.startsWith(appConfigTypeString[appType]!!)){
                        support = true
                        name = appConfigTypeString[appType]!!
                        // getAttributeValue returns null when CurrentMode is absent, which
                        // leaves selectedId empty.
                        selectedId = xpp.getAttributeValue(null, "CurrentMode") ?: ""
                        // A missing Size attribute also yields null here, which leaves icon
                        // null.
                        val size = xpp.getAttributeValue(null, "Size")?.toIntOrNull()
                        if(extendData != null && size != null) {
                            // Only the first size bytes are decoded. A size of 0, or one larger
                            // than the array, such as 5000 with 4096 bytes, leaves icon unset.
                            if(size > 0 && size <= extendData.size)
                                icon = BitmapFactory.decodeByteArray(extendData, 0, size)
                        }
                    } else if(xpp.name.startsWith("AppProfile")){
                        val id = xpp.getAttributeValue(null, "ID")
                        val name = xpp.getAttributeValue(null, "Name")
                        profileList.add(Pair(id, name))
                    }
                }
                eventType = xpp.next()
            }
        } catch (e: IOException) {
            Timber.e("AppConfig : $e")
        } catch (e: XmlPullParserException) {
            Timber.e("AppConfig : $e")
        }
    }

    override fun toString(): String {
        return "AppConfig { name = ${appConfigTypeString[appType]!!}, selectedId  = $selectedId, profileList = $profileList }"
    }

    companion object {
        val appConfigTypeString: Map<Type, String> = mapOf(
            Type.GameFirst to "GameFirst",
            Type.GameVisual to "GameVisual",
            Type.SonicRadar to "SonicRadar",
            Type.SonicStudio to "SonicStudio"
        )
    }
}
