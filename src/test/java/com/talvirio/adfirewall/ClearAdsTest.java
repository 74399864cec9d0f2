/*
 * Drives the clear-ads path under Robolectric. clearInto points the apply method at a temporary
 * target and stores a host size 7 above the real hosts length so the scan shows danger. It then
 * clicks the clear button and runs the recorded ApplyService start by hand. The first test follows
 * a successful write to its toast, the released wake lock and the safe image. The second follows
 * an unwritable target through its broadcasts, and the third calls HostsWriter directly.
 */
package com.talvirio.adfirewall;

import static com.talvirio.adfirewall.TestSupport.imageOf;
import static com.talvirio.adfirewall.TestSupport.latestToast;
import static com.talvirio.adfirewall.TestSupport.passAnimation;
import static com.talvirio.adfirewall.TestSupport.read;
import static com.talvirio.adfirewall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.talvirio.adfirewall.install.AppPrefs;
import com.talvirio.adfirewall.install.FileUtils;
import com.talvirio.adfirewall.install.HostsWriter;
import com.talvirio.adfirewall.install.SystemPaths;
import com.talvirio.adfirewall.install.error.InstallException;
import com.talvirio.adfirewall.install.error.RootWriteException;
import com.talvirio.adfirewall.service.ApplyService;
import com.talvirio.adfirewall.wakeful.WakefulIntentService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.rootcommands.Shell;

@RunWith(RobolectricTestRunner.class)
public class ClearAdsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the app with a threat found and the apply method pointed at target, then clears. */
	private MainActivity clearInto(File target) throws Exception {
		TestSupport.useCustomTarget(app, target);
		// A stored size off the real length, here by 7, makes the scan report danger.
		AppPrefs.setHostSize(app, FileUtils.fileLength(SystemPaths.HOSTS_PATH) + 7);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The state image is only meaningful once the scan animation has been passed.
		passAnimation();
		assertEquals(R.drawable.danger, imageOf((ImageView) activity.findViewById(R.id.imgstate)));

		activity.findViewById(R.id.adlayout).performClick();
		// Robolectric records started services without running them, so the recorded intent is
		// handed to a service built here, through create and then startCommand.
		Intent work = shadowOf(app).getNextStartedService();
		assertEquals(ApplyService.class.getName(), work.getComponent().getClassName());
		Robolectric.buildService(ApplyService.class, work).create().startCommand(0, 1);
		return activity;
	}

	@Test
	public void clearWritesTheHostsAssetToTheTarget() throws Exception {
		File target = new File(folder.getRoot(), "hosts");
		// Child processes are counted before the run, so the count afterwards can show that the
		// root shell process has ended.
		long processes = ProcessHandle.current().children().count();
		MainActivity activity = clearInto(target);
		// lockStatic is private, so it is read by reflection; right after the start it must still
		// be held.
		Field lockField = WakefulIntentService.class.getDeclaredField("lockStatic");
		lockField.setAccessible(true);
		PowerManager.WakeLock lock = (PowerManager.WakeLock) lockField.get(null);
		assertTrue(lock.isHeld());

		// Success needs both the toast and the released lock, and onHandleIntent releases the lock
		// only after the work returns.
		waitFor(() -> app.getString(R.string.ad_success).equals(latestToast()) && !lock.isHeld());
		assertEquals("the root shell is closed", processes, ProcessHandle.current().children().count());
		String written = read(target);
		assertTrue(written.contains("127.0.0.1 localhost"));
		assertTrue(written.contains("127.0.0.1 ad.doubleclick.net"));
		// After a clear, the stored size equals the real hosts length, so a new scan would show
		// safe.
		assertEquals(FileUtils.fileLength(SystemPaths.HOSTS_PATH), AppPrefs.getHostSize(app));
		assertEquals(R.drawable.safe, imageOf((ImageView) activity.findViewById(R.id.imgstate)));
	}

	@Test
	public void targetThatCannotBeWrittenStopsTheAnimation() throws Exception {
		final List<String> broadcasts = new ArrayList<String>();
		IntentFilter filter = new IntentFilter("com.talvirio.adfirewall.ANIMATION");
		filter.addAction("com.talvirio.adfirewall.BUTTONS");
		// The receiver records the first extra key with its boolean, for example
		// BUTTONS.ENABLED=false, in arrival order.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String extra = intent.getExtras().keySet().iterator().next();
				broadcasts.add(extra + "=" + intent.getBooleanExtra(extra, false));
			}
		}, filter);
		// The parent folder does not exist, so the copy to this target fails.
		File target = new File(folder.getRoot(), "no-such-folder/hosts");
		int storedSize = FileUtils.fileLength(SystemPaths.HOSTS_PATH) + 7;

		MainActivity activity = clearInto(target);

		// Exactly three broadcasts are expected: buttons off, animation stopped, buttons back on,
		// in that order.
		waitFor(() -> broadcasts.size() == 3);
		assertEquals(Arrays.asList("com.talvirio.adfirewall.BUTTONS.ENABLED=false",
				"com.talvirio.adfirewall.ANIMATION.STOP=true",
				"com.talvirio.adfirewall.BUTTONS.ENABLED=true"), broadcasts);
		assertFalse(target.exists());
		// The stored size stays 7 off, so the danger state remains.
		assertEquals(storedSize, AppPrefs.getHostSize(app));
		// The failure is not shown as success, and the ads can be cleared again.
		assertFalse(app.getString(R.string.ad_success).equals(latestToast()));
		assertTrue(activity.threatFound);
	}

	@Test
	public void writerRefusesWithoutShellOrSource() throws Exception {
		String target = new File(folder.getRoot(), "hosts").getPath();
		try {
			// A real source file with a null shell still fails on the shell check.
			HostsWriter.writeHosts(app, folder.newFile("source").getPath(), target, null);
			fail("no root shell");
		} catch (RootWriteException expected) {
		}
		// A real shell with a missing source fails before any command runs, and the finally closes
		// the shell either way.
		Shell shell = Shell.startRootShell();
		try {
			HostsWriter.writeHosts(app, new File(folder.getRoot(), "missing").getPath(), target,
					shell);
			fail("no source file");
		} catch (InstallException expected) {
		} finally {
			shell.close();
		}
		// Neither refusal created the target.
		assertFalse(new File(target).exists());
	}
}
