/*
 * Checks the main screen's scan state by storing a host size relative to the real hosts file
 * length before start. Equal sizes show safe and unequal sizes show danger. It also checks what
 * each button opens and that a destroyed screen ignores broadcasts.
 */
package com.talvirio.adfirewall;

import static com.talvirio.adfirewall.TestSupport.imageOf;
import static com.talvirio.adfirewall.TestSupport.latestToast;
import static com.talvirio.adfirewall.TestSupport.passAnimation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.talvirio.adfirewall.install.AppPrefs;
import com.talvirio.adfirewall.install.FileUtils;
import com.talvirio.adfirewall.install.SystemPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private ActivityController<MainActivity> startWithStoredSize(int difference) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A difference of 0 stores the real length. A difference of 1 stores one byte more, which
		// the scan reads as a change.
		AppPrefs.setHostSize(context, FileUtils.fileLength(SystemPaths.HOSTS_PATH) + difference);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// The state is read only once the scan animation has been passed.
		passAnimation();
		return screen;
	}

	@Test
	public void unchangedHostsShowSafeAndButtonsOpenTheirScreens() throws Exception {
		MainActivity activity = startWithStoredSize(0).get();

		assertEquals(R.drawable.safe, imageOf((ImageView) activity.findViewById(R.id.imgstate)));
		// In the safe state both descriptions of a found threat stay hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.ad_des).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ad_des_more).getVisibility());

		activity.findViewById(R.id.adlayout).performClick();
		// With nothing to clear, the clear button only shows ad_none.
		assertEquals(activity.getString(R.string.ad_none), latestToast());

		activity.findViewById(R.id.helplayout).performClick();
		// Each click is checked right after it, because getNextStartedActivity consumes the
		// recorded start.
		assertEquals(Activity_Fox.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.adliblayout).performClick();
		assertEquals(LibraryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.header_rbtn_img).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changedHostsShowDanger() throws Exception {
		MainActivity activity = startWithStoredSize(1).get();

		assertEquals(R.drawable.danger, imageOf((ImageView) activity.findViewById(R.id.imgstate)));
		// Danger shows the description of what was found.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_des).getVisibility());
	}

	@Test
	public void closedScreenTakesNoMoreBroadcasts() throws Exception {
		ActivityController<MainActivity> screen = startWithStoredSize(0).destroy();

		// The screen is destroyed before this broadcast, so its receiver must no longer act on it.
		MainActivity.sendAnimationBroadcast(screen.get(), true);
		// Idling the main looper delivers anything posted, so a receiver still registered would
		// have run by now.
		shadowOf(Looper.getMainLooper()).idle();
		// threatFound stays false, as it was on the safe start.
		assertFalse(screen.get().threatFound);
	}
}
