/*
 * Tests the hosts library update against a StandInServer that serves hostlib/version.json and the
 * hosts text, while the app is at library version 0. A newer version is installed at start, or
 * after confirming in settings. A target that cannot be written leaves nothing recorded, and the
 * library screen lists the stored entries. Each test starts from an empty library database and a
 * temporary target.
 */
package com.talvirio.adfirewall;

import static com.talvirio.adfirewall.TestSupport.PROXY_PORT;
import static com.talvirio.adfirewall.TestSupport.latestToast;
import static com.talvirio.adfirewall.TestSupport.put;
import static com.talvirio.adfirewall.TestSupport.read;
import static com.talvirio.adfirewall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.adfirewall.install.AppPrefs;
import com.talvirio.adfirewall.update.LibEntry;
import com.talvirio.adfirewall.update.LibListDbHelper;
import com.talvirio.server.StandInServer;

import java.io.File;
import java.time.LocalDate;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTest {
	private static final String NEW_HOSTS = "127.0.0.1 localhost\n127.0.0.1 ads.example.net\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private File target;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Clears the library database so each test starts with no recorded entries.
		TestSupport.forgetLibraryDatabase();
		target = new File(folder.getRoot(), "hosts");
		TestSupport.useCustomTarget(app, target);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the stand-in server with a hosts library of the given version (the app has 0). */
	private void serveLibrary(int version) throws Exception {
		// TemporaryFolder.newFolder fails if the folder already exists, so serveLibrary can run
		// only once per test.
		File data = folder.newFolder("server");
		put(data, "hostlib/version.json", "{\"version\": " + version
				+ ", \"url\": \"http://203.0.113.10/hostlib/hosts\"}");
		put(data, "hostlib/hosts", NEW_HOSTS);
		// On the proxy port, so the app's requests through the JVM proxy reach this server.
		server = new StandInServer(PROXY_PORT, data);
	}

	private void assertLibraryInstalled() throws Exception {
		assertEquals(NEW_HOSTS, read(target));
		// The download is kept as .adfirewall in the files folder as well as copied to the target.
		assertEquals(NEW_HOSTS, read(new File(app.getFilesDir(), ".adfirewall")));
		assertEquals(1, AppPrefs.getLibVersion(app));
		Vector<LibEntry> entries = LibListDbHelper.getInstance(app).queryAll();
		assertEquals(1, entries.size());
		assertEquals("1", entries.get(0).version);
		// LocalDate.toString gives the ISO yyyy-MM-dd form, so the stored date must use that form
		// too.
		assertEquals(LocalDate.now().toString(), entries.get(0).date);
	}

	@Test
	public void newerLibraryIsInstalledAtStart() throws Exception {
		serveLibrary(1);

		// Starting the main screen alone, with no click, has to install the newer library.
		Robolectric.buildActivity(MainActivity.class).setup();

		waitFor(() -> AppPrefs.getLibVersion(app) == 1);
		assertLibraryInstalled();
	}

	@Test
	public void libraryThatCannotBeWrittenIsNotRecorded() throws Exception {
		target = new File(folder.getRoot(), "no-such-folder/hosts");
		TestSupport.useCustomTarget(app, target);
		serveLibrary(1);
		File download = new File(app.getFilesDir(), ".adfirewall");

		Robolectric.buildActivity(MainActivity.class).setup();

		// NEW_HOSTS is ASCII, so its char count equals the byte length of a complete download.
		waitFor(() -> download.length() == NEW_HOSTS.length());
		// The download reports itself finished right after its last write.
		Thread.sleep(500);
		// Idling the main looper runs the work posted when the download reports itself finished,
		// before the asserts look.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(target.exists());
		assertEquals(0, AppPrefs.getLibVersion(app));
		// An empty library table reads as null from queryAll, not as an empty vector.
		assertNull(LibListDbHelper.getInstance(app).queryAll());
	}

	@Test
	public void updateFromSettingsAsksFirst() throws Exception {
		serveLibrary(1);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		settings.findViewById(R.id.updatelib).performClick();
		// Waits until a dialog that has a positive button is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
		// The first child of the dialog's content holds the question text.
		ViewGroup question = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertEquals(app.getString(R.string.lib_update_3),
				((TextView) question.getChildAt(0)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

		// lib_update_4 is the toast that follows the confirmed update.
		waitFor(() -> app.getString(R.string.lib_update_4).equals(latestToast()));
		assertLibraryInstalled();
	}

	@Test
	public void updateFromSettingsReportsNoNewerAndUnreachable() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// No server is running yet, so this first click cannot reach one and shows lib_update_1.
		settings.findViewById(R.id.updatelib).performClick();
		waitFor(() -> app.getString(R.string.lib_update_1).equals(latestToast()));

		// A server version of 0 equals the app's own, so it is not newer: lib_update_2 shows and
		// nothing is installed.
		serveLibrary(0);
		settings.findViewById(R.id.updatelib).performClick();
		waitFor(() -> app.getString(R.string.lib_update_2).equals(latestToast()));
		assertEquals(0, AppPrefs.getLibVersion(app));
		assertNull(LibListDbHelper.getInstance(app).queryAll());
	}

	@Test
	public void libraryScreenListsEachRecordedVersion() throws Exception {
		ListView empty = (ListView) Robolectric.buildActivity(LibraryActivity.class).setup().get()
				.findViewById(R.id.listview);
		// No stored entries give an adapter with zero rows rather than a failure.
		assertEquals(0, empty.getAdapter().getCount());

		for (String version : new String[] { "1", "2" }) {
			LibEntry entry = new LibEntry();
			entry.version = version;
			// The date is built from the version, so each row's expected date can be derived from
			// its index.
			entry.date = "2026-12-0" + version;
			LibListDbHelper.getInstance(app).insertLib(entry);
		}
		ListView list = (ListView) Robolectric.buildActivity(LibraryActivity.class).setup().get()
				.findViewById(R.id.listview);

		assertEquals(2, list.getAdapter().getCount());
		// The second entry gets the first one's row back for reuse, as a scrolling list hands it.
		ViewGroup row = null;
		for (int i = 0; i < 2; i++) {
			// Index 0 maps to version 1 and index 1 to version 2, so a reused row still showing
			// version 1 fails the second pass.
			row = (ViewGroup) list.getAdapter().getView(i, row, list);
			assertEquals(app.getString(R.string.adlib_version, String.valueOf(i + 1)),
					((TextView) row.findViewById(R.id.libversion)).getText().toString());
			assertEquals(app.getString(R.string.adlib_date, "2026-12-0" + (i + 1)),
					((TextView) row.findViewById(R.id.libdate)).getText().toString());
		}
	}
}
