/*
 * Shows one fixed web page in a WebView with JavaScript enabled, covering it with a loading
 * overlay until a page finishes loading. Links open inside the same WebView, downloads are passed
 * to another app through a view intent, and the Back key steps back through the WebView history
 * before leaving the screen. Header button index 1 closes the activity.
 */
package com.talvirio.adfirewall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.adfirewall.widget.HeaderView;
import com.talvirio.adfirewall.widget.WaitLayout;

public class Activity_Fox extends Activity implements HeaderView.OnHeaderClickListener {

	/**
	 * Set in loadHomePage during onCreate; onKeyDown reads it, so it must be assigned before any
	 * key events arrive.
	 */
	private WebView webView;
    private WaitLayout waitLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fox);
		
		HeaderView header = (HeaderView) findViewById(R.id.header);
		header.setOnHeaderClickListener(this);
        
        waitLayout = (WaitLayout) findViewById(R.id.loading);
        waitLayout.setLoadingBackground(getResources().getColor(R.color.listbg));
        waitLayout.setLoadingText("waitpage");
		loadHomePage();
	}
    
	private void loadHomePage(){
		
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// rather than opening an outside browser.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after each finished load, but nothing here shows the overlay again, so only
				// the first load is visibly waited on.
				waitLayout.hide();
			}
		});
		webView.loadUrl("http://www.appportal.example/release/mobile/yunhuzhuanqu/index.html?tn=ggqcq");
		webView.setDownloadListener(new FoxDownloadListener());
	}
	
	@Override
	public void onHeaderClick(View v, int which) {
		switch (which) {
		case 1:
			finish();
			break;
		}
	}

	// Downloads are handed over to an external viewer
	private class FoxDownloadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is opened with ACTION_VIEW, so whichever installed app handles that
			// URL performs the download.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back moves through page history while there is any; with no history left, default
		// handling runs and the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
}
