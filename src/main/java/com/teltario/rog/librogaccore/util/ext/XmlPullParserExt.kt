package com.teltario.rog.librogaccore.util.ext

import org.xmlpull.v1.XmlPullParser

/**
 * Reads a namespace-less attribute, returning an empty string when absent or on any error.
 */
fun XmlPullParser.readAttribute(attribute: String): String {
    return try {
        getAttributeValue(null, attribute)!!
    } catch (e: Exception) {
        ""
    }
}
