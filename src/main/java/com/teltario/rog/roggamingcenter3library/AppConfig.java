/*
 * Parses an XML configuration string into an app's display name, selected mode, icon bitmap and a
 * list of profiles. One pull-parser pass walks the start tags: a tag whose name begins with the
 * given config prefix supplies name, mode and icon size, and tags beginning with "AppProfile" add
 * ID/name pairs. Fields are overwritten in place, so a call returning false can leave them partly
 * updated.
 */
package com.teltario.rog.roggamingcenter3library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppConfig {
    String displayName = "";
    /**
     * Kept from the previous call when Size is absent, zero or larger than the image data.
     */
    Bitmap icon = null;
    String selectedId = "";
    ArrayList<String> profileNames = new ArrayList<>();
    ArrayList<String> profileIDs = new ArrayList<>();

    public boolean update(String config, String inXML, byte[] inImg) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(inXML));
            int eventType = parser.getEventType();
            // Cleared before parsing, so a failed call leaves the lists empty or partly filled.
            this.profileIDs.clear();
            this.profileNames.clear();
            // 1 and 2 are XmlPullParser.END_DOCUMENT and START_TAG, so only start tags are
            // examined until the document ends.
            while (eventType != 1) {
                if (eventType == 2) {
                    String name = parser.getName();
                    if (name.startsWith(config)) {
                        String appName = parser.getAttributeValue(null, "AppName");
                        if (appName != null) {
                            this.displayName = appName;
                        }
                        String currentMode = parser.getAttributeValue(null, "CurrentMode");
                        if (currentMode != null) {
                            this.selectedId = currentMode;
                        } else {
                            // A missing CurrentMode aborts the whole parse, though displayName may
                            // already have changed.
                            return false;
                        }
                        // "Size" is the byte length of the icon image at the start of inImg
                        String sizeStr = parser.getAttributeValue(null, "Size");
                        if (sizeStr != null) {
                            int size = Integer.parseInt(sizeStr);
                            if (inImg != null && size != 0) {
                                // Keeps decoding within the array: Size="4096" with 3000 bytes
                                // leaves icon untouched; an undecodable image sets it to null.
                                if (size <= inImg.length) {
                                    this.icon = BitmapFactory.decodeByteArray(inImg, 0, size);
                                }
                            }
                        }
                    } else if (name.startsWith("AppProfile")) {
                        String profileId = parser.getAttributeValue(null, "ID");
                        String profileName = parser.getAttributeValue(null, "Name");
                        // Tags lacking either attribute are skipped.
                        if (profileId != null && profileName != null) {
                            // Profiles are appended to lists cleared at the start of each call;
                            // both lists grow together, keeping IDs and names
                            // index-aligned.
                            this.profileIDs.add(profileId);
                            this.profileNames.add(profileName);
                        }
                    }
                }
                eventType = parser.next();
            }
            return true;
        } catch (IOException e) {
            Log.d(CommonDef.TAG, e.toString());
            return false;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (NumberFormatException e) {
            Log.d(CommonDef.TAG, "NumberFormatException");
            return false;
        }
    }
}
