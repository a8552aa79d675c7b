/*
 * Fills gear state from an XML string: the selected mode, tablet and vertical flags, and a list of
 * named items with an enabled flag. Parsing waits for the first start tag whose name begins with
 * "ThrottleGear", reads its attributes and clears the list. Each later start tag with an IsEnable
 * attribute becomes an item, until the matching ThrottleGear end tag stops the parse. The return
 * value reports whether parsing finished without a caught exception.
 */
package com.teltario.rog.roggamingcenter3library;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TurboGear {

    public int selected = 0;

    public boolean IsTabletMode = false;

    public boolean IsVertical = false;

    public ArrayList<TurboGearItem> itemList=new ArrayList<>();

    public boolean update(String xml)
    {
        // In this entry point without a PC connection nothing is parsed and the fields keep their
        // old values, but true is still returned.
        if(!BaseApplication.getWithConnectPC() && BaseApplication.getEntryPoint()==BaseApplication.ENTRY_POINT_ROGID_PAGE )
            return true;

        XmlPullParser parser = Xml.newPullParser();
        boolean mainFlag=false;
        try {

            parser.setInput(new StringReader(xml));
            int eventType=parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Start tags before the ThrottleGear header are skipped, and so are their
                        // attributes.
                        if(!mainFlag) {
                            if (parser.getName().startsWith("ThrottleGear")) {
                                mainFlag=true;
                                itemList.clear();
                                // If CurrentMode is not a number, the NumberFormatException is
                                // thrown after the list has already been cleared, so the method
                                // returns false with an empty list.
                                String str=parser.getAttributeValue(null, "CurrentMode");
                                if(str!=null)
                                    selected=Integer.parseInt(str);
                                str=parser.getAttributeValue(null, "IsPadMode");
                                if(str!=null)
                                    IsTabletMode=Boolean.parseBoolean(str);
                                str=parser.getAttributeValue(null, "IsVertical");
                                if(str!=null)
                                    IsVertical=Boolean.parseBoolean(str);

                            }
                        }
                        else
                        {
                            name=parser.getName();
                            String enable=parser.getAttributeValue(null, "IsEnable");
                            if(name!=null && enable!=null)
                            {
                                // Unlike the header flags, the enabled test is case-sensitive:
                                // only the exact string "True" counts, so "true" yields a disabled
                                // item.
                                TurboGearItem item=new TurboGearItem(name,"True".equals(enable));
                                // Items are appended to the list, which is cleared when the
                                // ThrottleGear header is read.
                                itemList.add(item);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if(mainFlag) {
                            // Returning at the first closing ThrottleGear tag means any later
                            // ThrottleGear block in the same string is ignored.
                            if (parser.getName().startsWith("ThrottleGear"))
                                return true;
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Also reached when no ThrottleGear header appears, leaving every field unchanged.
            return true;
        } catch (IOException e) {
            Log.d(CommonDef.TAG,e.toString());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch(NumberFormatException nfe) {
            Log.d(CommonDef.TAG, "NumberFormatException");
        }
        return false;
    }
}
