/*
 * Keeps one instance that reads the installed version from the package manager and a channel name
 * from a raw resource. It sends those as request parameters and asks the server whether a newer
 * version exists. checkUpdate stores the answer's link and descriptions, which openApkUrl and
 * readers of updateDescriptions then use, so it has to run before them.
 */
package com.talvirio.adfirewall.stats;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talvirio.adfirewall.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own update check against the maker's server, and the parameters that every report
 * carries. The server answers the check with
 * {"versionCode": 2, "url": "...", "descriptions": [{"description": "..."}]}.
 */
public class UpdateManager {
	private static final String UPDATE_URL = "http://203.0.113.10/userstatnew/update.php";

	/** The descriptions of the newest version, from the last check. */
	public static JSONArray updateDescriptions;

	private static UpdateManager instance;

	private int versionCode;
	private String versionName = "";
	private String channel = "";
	private String apkUrl;

	/**
	 * A missing package leaves versionCode 0 and versionName empty, and a failed resource read
	 * leaves channel empty.
	 */
	private UpdateManager(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			InputStream in = context.getResources().openRawResource(R.raw.channel);
			// The \A delimiter makes the single next() return the whole resource, which is then
			// trimmed of surrounding whitespace.
			channel = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized UpdateManager getInstance(Context context) {
		// Only the first context is used; later calls return the instance built from it.
		if (instance == null) {
			instance = new UpdateManager(context);
		}
		return instance;
	}

	public ArrayList<BasicNameValuePair> buildRequestParams() {
		// A new list on each call, so a caller can add its own pairs without affecting other
		// callers.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("version", versionName));
		params.add(new BasicNameValuePair("channel", channel));
		return params;
	}

	/**
	 * True when the server's newest version is above the installed versionCode. A failed request
	 * or an answer that cannot be read counts as no update.
	 */
	public boolean checkUpdate() {
		try {
			JSONObject answer = new JSONObject(new HttpPoster().post(UPDATE_URL,
					buildRequestParams()));
			// url and descriptions are stored before versionCode is read, so an answer without
			// versionCode still replaces them.
			apkUrl = answer.getString("url");
			updateDescriptions = answer.getJSONArray("descriptions");
			// The comparison is strictly greater: the server at 2 against an installed 1 gives
			// true, and equal versions give false.
			return answer.getInt("versionCode") > versionCode;
		} catch (NetworkException e) {
			return false;
		} catch (JSONException e) {
			return false;
		}
	}

	public void openApkUrl(Context context) {
		// Hands apkUrl to whatever activity views it, so checkUpdate must have stored a url first.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
	}
}
