/*
 * Reads and stores one boolean at a caller-given key in the default SharedPreferences. putBoolean
 * commits synchronously, so a getBoolean right after returns the new value.
 */
package com.talvirio.adfirewall.install;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Single flags in the default SharedPreferences.
 */
public class PrefsHelper {

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
