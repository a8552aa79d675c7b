/*
 * Stores the UUID list as one string and the selected name under a second key, both in one private
 * preferences file. getUUIDList parses what saveUUIDList wrote, so the two must keep the same line
 * format.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.ota.o701;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The SPP UUIDs OtaO701 may connect with, by name, and the selected name, kept in the app's
 * preferences. The list is stored as one "name=UUID" line per entry.
 */
public class PreferenceUtility {
    private static final String PREFS = "ota_o701_uuid";
    private static final String KEY_LIST = "uuid_list";
    private static final String KEY_SELECTED = "uuid_selected_name";

    /**
     * A plain holder with no checks; a name holding '=' or a newline, or a UUID holding a newline,
     * does not read back the same.
     */
    public static class UUID_INFO {
        public String mName;
        public String mUUID;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ArrayList<UUID_INFO> getUUIDList(Context context) {
        ArrayList<UUID_INFO> list = new ArrayList<>();
        for (String line : prefs(context).getString(KEY_LIST, "").split("\n")) {
            int eq = line.indexOf('=');
            // Lines without '=' or starting with it are skipped, so nothing stored gives an empty
            // list. The first '=' splits, so "a=x=y" reads back as name "a" and UUID "x=y".
            if (eq > 0) {
                UUID_INFO info = new UUID_INFO();
                info.mName = line.substring(0, eq);
                info.mUUID = line.substring(eq + 1);
                list.add(info);
            }
        }
        return list;
    }

    public static void saveUUIDList(Context context, ArrayList<UUID_INFO> list) {
        StringBuilder text = new StringBuilder();
        for (UUID_INFO info : list) {
            text.append(info.mName).append('=').append(info.mUUID).append('\n');
        }
        // Replaces the whole stored list; apply updates memory at once and writes to disk in the
        // background.
        prefs(context).edit().putString(KEY_LIST, text.toString()).apply();
    }

    public static String getUUIDSelectedName(Context context) {
        // Null until a name has been saved.
        return prefs(context).getString(KEY_SELECTED, null);
    }

    public static void saveUUIDSelectedName(Context context, String name) {
        prefs(context).edit().putString(KEY_SELECTED, name).apply();
    }
}
