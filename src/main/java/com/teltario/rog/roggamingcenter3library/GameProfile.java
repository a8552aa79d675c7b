/*
 * Builds a list of game profiles from an XML string, and holds each profile's name along with the
 * View, RadioButton and icon that the UI attaches later. createArray walks every start tag whose
 * name begins with GameProfile, reads its Name attribute and adds a GameProfile with no view.
 * Callers then fill in the view and the button through the setters. Instead of a list, it returns
 * null when the BaseApplication state rules out parsing, or when the XML or a Size attribute fails
 * to parse.
 */
package com.teltario.rog.roggamingcenter3library;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.RadioButton;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GameProfile {
    private final String name;
    private View view;
    private RadioButton button = null;
    // The profile's icon: GameProfileFragment shows it when set; createArray reads no icon data
    private Bitmap icon = null;

    public GameProfile(String name, View view) {
        this.name = name;
        this.view = view;
    }

    public String getName() {
        return name;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public RadioButton getButton() {
        return button;
    }

    public void setButton(RadioButton button) {
        this.button = button;
    }

    /**
     * Returns null, not an empty list, when there is no PC connection and the entry point is
     * ENTRY_POINT_ROGID_PAGE. XML with no matching tags gives an empty list.
     */
    public static ArrayList<GameProfile> createArray(String xml, byte[] extendData) {
        if (!BaseApplication.getWithConnectPC()) {
            if (BaseApplication.getEntryPoint() == BaseApplication.ENTRY_POINT_ROGID_PAGE) {
                return null;
            }
        }

        ArrayList<GameProfile> mArrayList = new ArrayList<>();
        XmlPullParser parser;
        parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();

            String name;

            while(eventType != XmlPullParser.END_DOCUMENT){
                String nodeName;

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();
                        // startsWith matches any tag whose name has this prefix, so GameProfile
                        // and any longer tag name that begins with it each add an entry.
                        if (nodeName.startsWith("GameProfile")) {
                            name = parser.getAttributeValue(null, "Name");

                            if (name != null) {
                                String size = parser.getAttributeValue(null, "Size");
                                if (size != null) {
                                    // The && short-circuits, so Integer.parseInt runs only when
                                    // extendData is non-null. A non-numeric Size therefore fails
                                    // the whole parse only in that case.
                                    if ((extendData != null) && (Integer.parseInt(size) != 0)){
                                        // Size must parse as an integer; the extended data itself is not read here
                                    }
                                }
                            }

                            // The profile is added even when the Name attribute is missing, so an
                            // entry can carry a null name.
                            mArrayList.add(new GameProfile(name, null));
                        }
                        break;
                }

                eventType = parser.next();
            }

        } catch (IOException e) {
            Log.d(CommonDef.TAG, e.toString());
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (NumberFormatException e) {
            Log.d(CommonDef.TAG,"NumberFormatException");
            return null;
        }

        return mArrayList;
    }
}
