/*
 * Keeps the last known state of five device settings, each with a flag saying whether a value has
 * been received. Values arrive either one at a time by numeric type code or in an XML document
 * whose tags carry a Status attribute. Both paths set a value and its flag together. No code here
 * resets a flag to false, so once a setting is reported it stays marked valid.
 */
package com.teltario.rog.roggamingcenter3library;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceConfig {
    /**
     * When filled from XML, the on/off settings hold 1 or 0, while od_control holds whatever
     * integer the XML or the caller supplies.
     */
    public int rog_key;
    public int win_key;
    public int touchpad;
    public int amplifier;
    public int od_control;

    public boolean rog_key_valid = false;
    public boolean win_key_valid = false;
    public boolean touchpad_valid = false;
    public boolean amplifier_valid = false;
    public boolean od_control_valid = false;

    public String subBrand = "ROG";

    /**
     * Type codes 0 to 4 map to rog_key, win_key, touchpad, amplifier and od_control in that order;
     * for example, update(2, 1) sets touchpad to 1 and marks it valid. Any other type changes
     * nothing and returns false.
     */
    public boolean update(int type, int data) {
        switch (type) {
            case 0:
                rog_key = data;
                rog_key_valid = true;
                break;
            case 1:
                win_key = data;
                win_key_valid = true;
                break;
            case 2:
                touchpad = data;
                touchpad_valid = true;
                break;
            case 3:
                amplifier = data;
                amplifier_valid = true;
                break;
            case 4:
                od_control = data;
                od_control_valid = true;
                break;
            default:
                Log.d(CommonDef.TAG, "DeviceConfig update: unknown config " + type);
                return false;
        }
        return true;
    }

    public boolean update(String data) {
        // Parsing runs when a PC is connected or the entry point is not ENTRY_POINT_ROGID_PAGE.
        // Otherwise the data is ignored but true is still returned, so true does not mean anything
        // was applied.
        if (BaseApplication.getWithConnectPC() || BaseApplication.getEntryPoint() != BaseApplication.ENTRY_POINT_ROGID_PAGE) {
            XmlPullParser xmlParser = Xml.newPullParser();
            String strValue;

            try {
                xmlParser.setInput(new StringReader(data));
                int parserEvent = xmlParser.getEventType();
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parserEvent) {
                        case XmlPullParser.START_TAG:
                            String tagName = xmlParser.getName();
                            // Tags are matched by prefix, so a tag such as ROGKey1 counts as
                            // ROGKey.
                            if (tagName.startsWith("ROGKey")) {
                                strValue = xmlParser.getAttributeValue(null, "Status");
                                if (strValue != null) {
                                    // Only the exact strings "True" and "False" are accepted, and
                                    // any other Status, such as "true", leaves the setting and its
                                    // flag unchanged. For example, <WinKey Status="False"/> sets
                                    // win_key to 0 and marks it valid.
                                    if (strValue.equals("True")) {
                                        rog_key = 1;
                                        rog_key_valid = true;
                                    } else if (strValue.equals("False")) {
                                        rog_key = 0;
                                        rog_key_valid = true;
                                    }
                                }
                            } else if (tagName.startsWith("WinKey")) {
                                strValue = xmlParser.getAttributeValue(null, "Status");
                                if (strValue != null) {
                                    if (strValue.equals("True")) {
                                        win_key = 1;
                                        win_key_valid = true;
                                    } else if (strValue.equals("False")) {
                                        win_key = 0;
                                        win_key_valid = true;
                                    }
                                }
                            } else if (tagName.startsWith("TouchPad")) {
                                strValue = xmlParser.getAttributeValue(null, "Status");
                                if (strValue != null) {
                                    if (strValue.equals("True")) {
                                        touchpad = 1;
                                        touchpad_valid = true;
                                    } else if (strValue.equals("False")) {
                                        touchpad = 0;
                                        touchpad_valid = true;
                                    }
                                }
                            } else if (tagName.startsWith("ESS")) {
                                strValue = xmlParser.getAttributeValue(null, "Status");
                                if (strValue != null) {
                                    if (strValue.equals("True")) {
                                        amplifier = 1;
                                        amplifier_valid = true;
                                    } else if (strValue.equals("False")) {
                                        amplifier = 0;
                                        amplifier_valid = true;
                                    }
                                }
                            } else if (tagName.startsWith("ODControl")) {
                                strValue = xmlParser.getAttributeValue(null, "Status");
                                if (strValue != null) {
                                    try {
                                        // A non-numeric Status is logged and skipped here, so the
                                        // rest of the document is still read.
                                        od_control = Integer.parseInt(strValue);
                                        od_control_valid = true;
                                    } catch (NumberFormatException e) {
                                        Log.d(CommonDef.TAG, "od_control NumberFormatException");
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    parserEvent = xmlParser.next();
                }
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

        return true;
    }
}
