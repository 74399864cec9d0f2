/*
 * Runs the app's launcher activity once against a StandInServer and prints the shown screen as
 * text. The server is stopped in finally even when the launch throws. print walks the view tree,
 * printing the text of text views and the resource name of the state image.
 */
package com.talvirio.adfirewall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.server.StandInServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here (the README's start command runs it). It
 * starts the stand-in server on the proxy port with the data folder that adfirewall.data names,
 * opens the launcher activity, and prints what the screen shows after the scan animation.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// The adfirewall.data property overrides the folder; without it, target/server-data is
		// used relative to the working directory.
		File data = new File(System.getProperty("adfirewall.data", "target/server-data"));
		// The server listens on the JVM's proxy port, so requests the app sends through the proxy
		// reach it.
		StandInServer server = new StandInServer(Integer.getInteger("http.proxyPort"), data);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The launcher class comes from the package's launch intent, so it follows the
			// manifest rather than a fixed class.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			TestSupport.passAnimation();

			System.out.println("Screen of " + launcher.getSimpleName() + ":");
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// A hidden view is skipped together with everything under it.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println("  text: " + ((TextView) view).getText());
		} else if (view.getId() == R.id.imgstate) {
			int image = TestSupport.imageOf((ImageView) view);
			// getResourceEntryName gives the drawable's name, such as safe or danger.
			System.out.println("  state image: " + view.getResources().getResourceEntryName(image));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
