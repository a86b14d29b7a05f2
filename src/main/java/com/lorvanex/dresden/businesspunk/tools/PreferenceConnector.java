package com.lorvanex.dresden.businesspunk.tools;

import android.content.Context;

/**
 * Reads and writes the app's settings (such as the language id) in its shared preferences.
 */
public class PreferenceConnector {

	private static final String PREF_NAME = "LappKabel_preferences";

	/**
	 * Gives defValue when the key has never been written.
	 */
	public static int readInteger(Context context, String key, int defValue) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void writeInteger(Context context, String key, int value) {
		// commit writes to disk before returning.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
