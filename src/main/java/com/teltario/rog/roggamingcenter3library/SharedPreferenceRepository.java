/*
 * Keeps one process-wide preferences file and its editor in static fields. SharedPreferenceInit
 * must run before the other methods, because they use those fields directly.
 */
package com.teltario.rog.roggamingcenter3library;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceRepository {
	private static SharedPreferences sharedPref;
	private static SharedPreferences.Editor editor;

	public static void SharedPreferenceInit() {
		if (sharedPref == null) {
			sharedPref = BaseApplication.getAppContext().getSharedPreferences(BaseApplication.APPLICATION_DATA, Context.MODE_PRIVATE);
			editor = sharedPref.edit();
		}
	}
	public static void SharedPreferenceWrite(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored when this returns.
		editor.commit();
	}
	public static String SharedPreferenceRead(String key) {
		// Returns null when the key is absent.
		return sharedPref.getString(key, null);
	}
	public static void SharedPreferenceRemoveKey(String key) {
		editor.remove(key);
		editor.commit();
	}

}
