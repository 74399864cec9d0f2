/*
 * Wraps Context calls for toasts, string lookups, a connectivity check and lookups of layouts, ids
 * and strings by resource name. No state is kept between calls, and the name-based lookups search
 * only the app's own package.
 */
package com.talvirio.adfirewall.install;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.talvirio.adfirewall.widget.CustomToast;

/**
 * Messages, strings and resources looked up by name.
 */
public class AndroidUtils {

	public static void showMessage(Context context, int resId) {
		new CustomToast(context).showMessage(context, getString(context, resId), Toast.LENGTH_SHORT);
	}

	/**
	 * Resolves the text first and hands it to the String overload, so both overloads show the same
	 * short toast.
	 */
	public static void showToast(int resId, Context context) {
		showToast(getString(context, resId), context);
	}

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getFormattedString(Context context, int resId, Object... args) {
		// The args fill the format specifiers of the string resource, as Context.getString(int,
		// Object...) does.
		return context.getString(resId, args);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, which counts as unavailable here
		// rather than throwing.
		return info != null && info.isConnected();
	}

	public static View inflateLayout(Context context, String name) {
		// getIdentifier gives 0 for an unknown name, and inflating id 0 throws
		// Resources.NotFoundException. With a null root, the inflated view gets no layout params
		// from a parent.
		return LayoutInflater.from(context).inflate(
				context.getResources().getIdentifier(name, "layout", context.getPackageName()), null);
	}

	public static int getResourceId(Context context, String name) {
		// Unlike the layout and string lookups, an unknown name returns 0 here instead of
		// throwing.
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static String getStringByName(Context context, String name) {
		// An unknown name gives id 0, for which getString throws Resources.NotFoundException.
		return context.getString(
				context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
