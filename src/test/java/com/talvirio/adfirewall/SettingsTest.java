/*
 * Robolectric tests for the start counters, update check, about, share, feedback and header-back
 * screens, run against a local HTTP server built fresh for each test. A test first writes with put
 * the files the server should answer with, then builds activities. Background work is awaited with
 * waitFor, and its effects are read from the server's POST logs through lines, from toasts, from
 * the newest dialog or from the next started intent. A path with no file answers 404, which
 * several tests use to show how the app handles a failed request.
 */
package com.talvirio.adfirewall;

import static com.talvirio.adfirewall.TestSupport.PROXY_PORT;
import static com.talvirio.adfirewall.TestSupport.latestToast;
import static com.talvirio.adfirewall.TestSupport.put;
import static com.talvirio.adfirewall.TestSupport.read;
import static com.talvirio.adfirewall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.adfirewall.install.PrefsHelper;
import com.talvirio.adfirewall.widget.CustomDialog;
import com.talvirio.adfirewall.widget.HeaderView;
import com.talvirio.server.StandInServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
public class SettingsTest {
	/**
	 * The address put into every update answer; acceptUpdateNotice checks that the VIEW intent
	 * carries exactly this string.
	 */
	private static final String APK_URL = "http://www.appportal.example/adfirewall-2.apk";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Preferences and string resources are read through this application, so expected texts match
	 * the app's own resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private File data;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// A new folder per test, removed by the rule afterwards, so files put by one test are
		// never served in the next.
		data = folder.newFolder("server");
		// Binds the same PROXY_PORT in every test, so tearDown must stop it or the next test's
		// bind on that port fails.
		server = new StandInServer(PROXY_PORT, data);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The answer lists two descriptions, which the update notice shows joined by a newline as
	 * "Faster scan\nFewer ads". The tests treat 2 as newer than the installed app and 1 as the
	 * same version.
	 */
	private void serveAppVersion(int versionCode) throws Exception {
		put(data, "userstatnew/update.php", "{\"versionCode\": " + versionCode + ", \"url\": \""
				+ APK_URL + "\", \"descriptions\": [{\"description\": \"Faster scan\"},"
				+ " {\"description\": \"Fewer ads\"}]}");
	}

	/**
	 * Counts the POSTs made to a path, since the server appends one line per POST body to path
	 * plus ".log". Two posts give "a\nb\n", so 2. A missing log gives 0, so waitFor can poll
	 * before the first post arrives.
	 */
	private int lines(String path) {
		File log = new File(data, path + ".log");
		try {
			// Only lines whose newline is written count, so a log still being written counts none too early.
			return log.exists() ? (int) read(log).chars().filter(c -> c == '\n').count() : 0;
		} catch (IOException e) {
			// Rethrown unchecked because lines runs inside BooleanSupplier lambdas, which cannot
			// throw IOException.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * setup takes the activity through create, start and resume. The row view from the adapter is
	 * passed to performItemClick, and the position doubles as the id. The tests use row 0 for the
	 * update check, 1 for about and 2 for share.
	 */
	private SettingActivity settingsClick(int position) {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.other_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return settings;
	}

	/**
	 * Assumes the dialog's first child under R.id.content is a TextView holding the message; any
	 * other layout fails the cast.
	 */
	private static String contentText(Dialog dialog) {
		ViewGroup content = (ViewGroup) dialog.findViewById(R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	/** Waits for the update notice, checks its text, and presses OK. */
	private void acceptUpdateNotice(Activity activity) throws Exception {
		// The check runs off the main thread, so this polls until a CustomDialog is the newest
		// dialog; instanceof is also false while no dialog exists yet.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("Faster scan\nFewer ads", contentText(notice));
		notice.findViewById(R.id.positiveButton).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
		// intents started since the last one.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK_URL, view.getDataString());
	}

	@Test
	public void everyStartIsCountedAndTheInstallUntilItIsTaken() throws Exception {
		// startcount.php answers from the start but installcount.php does not, so the first
		// install post gets a 404.
		put(data, "userstatnew/startcount.php", "");

		Robolectric.buildActivity(MainActivity.class).setup();
		// The install post is logged even though it was answered 404, because the server logs
		// before looking for the file; isFirstRun therefore stays true.
		waitFor(() -> lines("userstatnew/installcount.php") == 1);
		assertTrue(PrefsHelper.getBoolean(app, "isFirstRun", true));

		put(data, "userstatnew/installcount.php", "");
		Robolectric.buildActivity(MainActivity.class).setup();
		// With installcount.php now present, the second start's install post succeeds and clears
		// the flag.
		waitFor(() -> !PrefsHelper.getBoolean(app, "isFirstRun", true));
		Robolectric.buildActivity(MainActivity.class).setup();
		// Three starts give three start posts, while install posts stop after the one that
		// succeeded: 1 refused plus 1 accepted makes the 2 checked next.
		waitFor(() -> lines("userstatnew/startcount.php") == 3);

		assertEquals(2, lines("userstatnew/installcount.php"));
		String posted = read(new File(data, "userstatnew/startcount.php.log"));
		// The whole log is passed as the failure message, so a mismatch shows what was actually
		// posted.
		assertTrue(posted, posted.contains("version=1.0") && posted.contains("channel=official"));
	}

	@Test
	public void newerAppVersionIsOfferedAtStartAndFromSettings() throws Exception {
		serveAppVersion(2);

		// The same answer is offered twice: once on its own when MainActivity starts, and again
		// from settings row 0.
		acceptUpdateNotice(Robolectric.buildActivity(MainActivity.class).setup().get());
		acceptUpdateNotice(settingsClick(0));
	}

	@Test
	public void sameAppVersionFromSettingsSaysSo() throws Exception {
		serveAppVersion(1);

		settingsClick(0);

		// With an equal version, no dialog appears; the only sign is the update_noversion toast,
		// polled because the check is asynchronous.
		waitFor(() -> app.getString(R.string.update_noversion).equals(latestToast()));
	}

	@Test
	public void aboutAndShareGiveVersionAndAddress() throws Exception {
		String address = app.getString(R.string.download_adress);
		SettingActivity settings = settingsClick(1);
		// Read without waitFor, so the about dialog must already be shown by the time the click
		// returns.
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("Version: 1.0",
				((TextView) about.findViewById(R.id.versiontext)).getText().toString());
		assertEquals("Download: " + address,
				((TextView) about.findViewById(R.id.downtext)).getText().toString());

		ListView list = (ListView) settings.findViewById(R.id.other_listview);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share row starts a chooser that wraps the SEND intent; its text is the about
		// description followed by "Get it at " and the download address.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.phonesetting_about_des) + "Get it at " + address,
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackIsPostedOnlyWithText() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		TextView content = (TextView) feedback.findViewById(R.id.content);

		// With empty content nothing is posted; the press only raises the feedback_error_content
		// toast.
		feedback.findViewById(R.id.sendbutton).performClick();
		assertEquals(app.getString(R.string.feedback_error_content), latestToast());

		content.setText("Too many ads left");
		feedback.findViewById(R.id.sendbutton).performClick();
		// Without comments.php the server answers 404, and the text stays for another try.
		waitFor(() -> app.getString(R.string.lib_update_1).equals(latestToast()));
		assertEquals("Too many ads left", content.getText().toString());

		put(data, "userstatnew/comments.php", "");
		feedback.findViewById(R.id.sendbutton).performClick();
		waitFor(() -> app.getString(R.string.feedback_send_success).equals(latestToast()));
		// On success the field is cleared. The log holds 2 lines because the earlier 404 attempt
		// was logged as well.
		assertEquals("", content.getText().toString());
		assertEquals(2, lines("userstatnew/comments.php"));
		String posted = read(new File(data, "userstatnew/comments.php.log"));
		// The body is form encoded, so spaces in the comment arrive as '+'.
		assertTrue(posted, posted.contains("comments=Too+many+ads+left")
				&& posted.contains("channel=official"));

		// The copy button puts the feedback_num string on the clipboard.
		feedback.findViewById(R.id.copybutton).performClick();
		ClipboardManager clipboard = (ClipboardManager) app
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(app.getString(R.string.feedback_num),
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void headerIconWithoutActionReportsNone() {
		// The activity is built without setup and serves only as the view's context. The header's
		// buttons are set through the headerLeftBtn and headerRightBtn attributes.
		HeaderView header = new HeaderView(Robolectric.buildActivity(HelpActivity.class).get(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.headerLeftBtn, "2")
						.addAttribute(R.attr.headerRightBtn, "3").build());
		List<Integer> actions = new ArrayList<Integer>();
		header.setOnHeaderClickListener((view, action) -> actions.add(action));

		header.findViewById(R.id.slidingbutton).performClick();
		header.findViewById(R.id.header_rbtn_img).performClick();
		// With these attribute values, clicking either the left or the right button reports action
		// 0.
		assertEquals(Arrays.asList(0, 0), actions);
	}

	@Test
	public void helpOpensAndEveryHeaderBackCloses() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.help).performClick();
		// The help button starts HelpActivity, checked by class name through the started intent's
		// component.
		assertEquals(HelpActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		for (Class<? extends Activity> screen : new Class[] { SettingActivity.class,
				HelpActivity.class, FeedbackActivity.class, LibraryActivity.class,
				Activity_Fox.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// Checked first so that the later isFinishing can only come from the click on
			// slidingbutton.
			assertFalse(activity.isFinishing());
			activity.findViewById(R.id.slidingbutton).performClick();
			// The screen's simple name is the failure message, so the first screen that does not
			// close is named.
			assertTrue(screen.getSimpleName(), activity.isFinishing());
		}
	}
}
