/*
 * Each getter looks its key up as a string resource on every call, so the key names live only in
 * resources. Each setter commits synchronously, so a read that follows sees the new value.
 */
package com.talvirio.adfirewall.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvirio.adfirewall.R;

/**
 * The app's settings in the default SharedPreferences, under the keys and defaults of R.string.
 */
public class AppPrefs {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getHostSize(Context context) {
		// A size never stored reads as 0, and so does the library version below.
		return prefs(context).getInt(context.getString(R.string.pref_host_size), 0);
	}

	public static void setHostSize(Context context, int size) {
		// commit blocks until the value is stored; its boolean result is not checked.
		prefs(context).edit().putInt(context.getString(R.string.pref_host_size), size).commit();
	}

	public static int getLibVersion(Context context) {
		return prefs(context).getInt(context.getString(R.string.pref_lib_ver), 0);
	}

	public static void setLibVersion(Context context, int version) {
		prefs(context).edit().putInt(context.getString(R.string.pref_lib_ver), version).commit();
	}

	public static String getApplyMethod(Context context) {
		// Falls back to the default string resource while no value has been stored; the custom
		// target below works the same way.
		return prefs(context).getString(context.getString(R.string.pref_apply_method_key),
				context.getString(R.string.pref_apply_method_def));
	}

	public static String getCustomTarget(Context context) {
		return prefs(context).getString(context.getString(R.string.pref_custom_target_key),
				context.getString(R.string.pref_custom_target_def));
	}
}
