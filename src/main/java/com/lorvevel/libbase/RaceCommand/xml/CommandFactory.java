/*
 * Parses RaceCommand.xml once per process into two maps, requests and responses, keyed by command
 * name. getDefaultCommandFactory builds and loads the shared instance on first call, under a class
 * lock so concurrent first calls load it once; later calls return it and ignore their Context.
 * Lookups of unknown names, or of any name when loading failed, return null.
 */
package com.lorvevel.libbase.RaceCommand.xml;

import android.content.Context;
import android.util.Xml;

import com.lorvevel.liblogger.LorvevelLogger;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Command and response formats by command name, read once from the asset RaceCommand.xml:
 * {@code <commands><command name="..."><request><slice name="" type="" value="" array_length=""/>...
 * </request><response>...</response></command>...</commands>}.
 */
public class CommandFactory {
    private static final String TAG = "CommandFactory";
    private static final String ASSET = "RaceCommand.xml";
    private static CommandFactory gDefault;

    private final Map<String, SlicePackFormat> mCommands = new HashMap<>();
    private final Map<String, SlicePackFormat> mResponses = new HashMap<>();

    public static synchronized CommandFactory getDefaultCommandFactory(Context ctx) {
        if (gDefault == null) {
            gDefault = new CommandFactory();
            gDefault.load(ctx);
        }
        return gDefault;
    }

    public SlicePackFormat getCommand(String name) {
        return mCommands.get(name);
    }

    public SlicePackFormat getResponse(String name) {
        return mResponses.get(name);
    }

    private void load(Context ctx) {
        // Any error while opening or parsing is logged and ends the load, leaving whatever was
        // read so far in the maps.
        try (InputStream in = ctx.getAssets().open(ASSET)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String command = null;
            SlicePackFormat current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags are acted on, so a slice joins whichever request or response
                // opened last.
                if (event != XmlPullParser.START_TAG)
                    continue;
                switch (parser.getName()) {
                    case "command":
                        // A later command with the same name replaces the earlier entries once its
                        // request or response is read.
                        command = parser.getAttributeValue(null, "name");
                        break;
                    case "request":
                        current = new SlicePackFormat();
                        // A request before any command is stored under a null key.
                        mCommands.put(command, current);
                        break;
                    case "response":
                        current = new SlicePackFormat();
                        mResponses.put(command, current);
                        break;
                    case "slice":
                        SliceProperty slice = new SliceProperty();
                        // Absent attributes come back as null.
                        slice.name = parser.getAttributeValue(null, "name");
                        slice.type = parser.getAttributeValue(null, "type");
                        slice.value = parser.getAttributeValue(null, "value");
                        slice.array_length = parser.getAttributeValue(null, "array_length");
                        current.format_list.add(slice);
                        break;
                }
            }
        } catch (Exception e) {
            LorvevelLogger.getInstance().d(TAG, "no command formats: " + e);
        }
    }
}
