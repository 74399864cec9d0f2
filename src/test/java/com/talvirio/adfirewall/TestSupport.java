/*
 * Shared helpers for the Robolectric tests. waitFor and passAnimation drive the paused main looper
 * while the app's background threads run, and latestToast and imageOf read what is on screen. put
 * and read manage the files the server answers with and the logs it writes. useCustomTarget and
 * forgetLibraryDatabase set or reset app state before a test. PROXY_PORT is fixed when the class
 * is first loaded, so the http.proxyPort property must be set by then.
 */
package com.talvirio.adfirewall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.adfirewall.update.LibListDbHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: waiting for the app's background threads, and reading the screen. */
final class TestSupport {
	/** The stand-in server listens where surefire points the JVM's HTTP proxy. */
	static final int PROXY_PORT = Integer.getInteger("http.proxyPort");

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds, while the app's own threads work. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A 15 second deadline. The condition is checked before the deadline, so a condition met
		// on the last pass still returns normally.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs every task already posted to the main looper, so results that background
			// threads post back to the UI are delivered before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// A short sleep gives the app's own threads time to progress between polls.
			Thread.sleep(20);
		}
	}

	/** Lets the main looper run past the scan animation. */
	static void passAnimation() {
		// idleFor moves the looper's clock 3 seconds ahead, running delayed posts that fall within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	static int imageOf(ImageView view) {
		// The resource id the drawable was inflated from, which tests compare with R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The text of the newest toast, plain or shown through CustomToast. */
	static String latestToast() {
		// null when no toast has been shown yet, so callers comparing with equals simply keep
		// waiting.
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		// A toast with a custom view that contains R.id.toasttext gives that view's text;
		// otherwise the toast's plain text is returned.
		TextView custom = ShadowToast.getLatestToast().getView() == null ? null
				: (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext);
		return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Points the app's apply method at a hosts file of the test's. */
	static void useCustomTarget(Context context, File target) {
		// commit writes the preferences before returning, so the target is in place when the app
		// runs next.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_apply_method_key), "customTarget")
				.putString(context.getString(R.string.pref_custom_target_key), target.getPath())
				.commit();
	}

	/** Writes a file for the stand-in server to answer with, at path under its data folder. */
	static File put(File dataDir, String path, String text) throws IOException {
		File file = new File(dataDir, path);
		// Creates folders such as userstatnew as needed. Files.write replaces any earlier content,
		// so a later put changes the answer. An empty text still makes the path answer instead of
		// 404.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The library database helper is kept for the process; each test starts with its own. */
	static void forgetLibraryDatabase() throws ReflectiveOperationException {
		Field instance = LibListDbHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so set takes null as its object; clearing it makes the next getter
		// build a new helper.
		instance.set(null, null);
	}
}
