/*
 * Tests Activity_Fox as a web page screen: its loading overlay, its handling of downloads and the
 * back key, and DebugTimer's intervals. The fields build a new activity for each test because
 * JUnit makes a new instance per test method. ShadowWebView records loads and back calls instead
 * of browsing.
 */
package com.talvirio.adfirewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvirio.adfirewall.stats.DebugTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	private static final String PORTAL =
			"http://www.appportal.example/release/mobile/yunhuzhuanqu/index.html?tn=ggqcq";

	private Activity_Fox activity = Robolectric.buildActivity(Activity_Fox.class).setup().get();
	private WebView webView = (WebView) activity.findViewById(R.id.webView);
	private ShadowWebView page = shadowOf(webView);

	private void pressBack() {
		// Down then up, as a real key press sends them, so handling on either event is reached.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void overlayShowsUntilThePortalPageHasLoaded() {
		View overlay = ((ViewGroup) activity.findViewById(R.id.loading)).getChildAt(0);
		assertEquals(PORTAL, page.getLastLoadedUrl());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The expected text is looked up by resource name and compared with the loading label.
		assertEquals(activity.getString(
				activity.getResources().getIdentifier("waitpage", "string", activity.getPackageName())),
				((TextView) activity.findViewById(R.id.tv_loading)).getText().toString());

		// onPageFinished is called directly, since the shadow loads no page itself.
		page.getWebViewClient().onPageFinished(webView, PORTAL);

		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void downloadsGoToTheViewerAndBackWalksThePageHistory() {
		page.getDownloadListener().onDownloadStart("http://www.appportal.example/a.apk", "", "",
				"application/vnd.android.package-archive", 10);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.appportal.example/a.apk", view.getDataString());

		page.setCanGoBack(true);
		pressBack();
		// With history, back goes one page back and the screen stays open.
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		page.setCanGoBack(false);
		pressBack();
		// Without history, back closes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void intervalIsTheTimeSinceTheStamp() throws Exception {
		long stamp = DebugTimer.getStamp("scan");
		Thread.sleep(50);
		long before = System.currentTimeMillis();
		long interval = DebugTimer.getInterval("scan");

		// Example: a stamp of 1000 and before at 1051 after the sleep; the interval must then lie
		// between 51 and the current time minus 1000.
		assertTrue(interval >= 50);
		assertTrue(interval <= System.currentTimeMillis() - stamp);
		assertTrue(interval >= before - stamp);
	}
}
