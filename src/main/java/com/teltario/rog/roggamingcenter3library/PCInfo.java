/*
 * Holds device details parsed from an XML string: model name, CPU, GPU, protocol version and
 * sub-brand. update scans every start tag whose name begins with DevInfo, and overwrites a field
 * only when the matching attribute is present. Absent attributes therefore keep their earlier
 * values or their defaults.
 */
package com.teltario.rog.roggamingcenter3library;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PCInfo {
    public String modeName = "";
    public String cpuName = "";
    public String gpuName = "";
    /**
     * Stays null until a ProtocolVersion attribute has been seen, unlike the other fields, which
     * start non-null.
     */
    public String version = null;
    public String subBrand = "ROG";

    /**
     * Returns false on a parse error, but fields set from tags before the error keep their new
     * values. When several tags match, the last one wins for each attribute.
     */
    public boolean update(String xml) {
        XmlPullParser parser;
        parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String tagName;
                String info;

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (tagName.startsWith("DevInfo")) {
                            info = parser.getAttributeValue(null, "ModelName");
                            if (info != null) {
                                modeName = info;
                            }

                            info = parser.getAttributeValue(null, "CPU");
                            if (info != null) {
                                cpuName = info;
                            }

                            info = parser.getAttributeValue(null, "GPU");
                            if (info != null) {
                                gpuName = info;
                            }

                            info = parser.getAttributeValue(null, "ProtocolVersion");
                            if (info != null) {
                                version = info;
                            }

                            info = parser.getAttributeValue(null, "SubBrand");
                            if (info != null) {
                                subBrand = info;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            Log.d(CommonDef.TAG,e.toString());
            return false;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (NumberFormatException ex) {
            Log.d(CommonDef.TAG,"NumberFormatException");
            return false;
        }

        return true;
    }
}
