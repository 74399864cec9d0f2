/*
 * Sends usage counts to a stats server on new background threads, posting the parameters built by
 * UpdateManager.buildRequestParams through HttpPoster. reportStartup posts on every call.
 * reportInstall posts only while the isFirstRun preference is true, and clears it after a post
 * that throws no NetworkException. Network failures are caught and dropped, so callers never learn
 * whether a report went out.
 */
package com.talvirio.adfirewall.stats;

import android.content.Context;

import com.talvirio.adfirewall.install.PrefsHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class StatsReporter {

	public static void reportStartup(final Context context) {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpPoster poster = new HttpPoster();
				ArrayList<BasicNameValuePair> params = UpdateManager.getInstance(context)
						.buildRequestParams();
				try {
					poster.post("http://203.0.113.10/userstatnew/startcount.php", params);
				} catch (NetworkException e) {
				}
			}
		};
		t.start();
	}

	public static void reportInstall(final Context context) {
		// Checked here so no thread starts once the install has been reported, then checked again
		// inside the thread, where the state may have changed.
		if(PrefsHelper.getBoolean(context, "isFirstRun", true)){
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpPoster poster = new HttpPoster();
				ArrayList<BasicNameValuePair> params = UpdateManager.getInstance(context)
						.buildRequestParams();
				try {
					if (PrefsHelper.getBoolean(context, "isFirstRun", true)) {
						poster.post("http://203.0.113.10/userstatnew/installcount.php", params);
						// Cleared only after post returns normally, so a failed post leaves the
						// flag true and the next call tries again.
						PrefsHelper.putBoolean(context, "isFirstRun", false);
					}
				} catch (NetworkException e) {
				}
			}
		};
		t.start();
		}
	}


}
