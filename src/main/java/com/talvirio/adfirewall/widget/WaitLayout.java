/*
 * Loading overlay view that inflates its layout and finds its parts by resource name through
 * AndroidUtils, and it is shown as soon as it is built. hide and show switch the overlay between
 * GONE and VISIBLE, and setLoadingText makes it visible before changing its text.
 */
package com.talvirio.adfirewall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.adfirewall.install.AndroidUtils;

public class WaitLayout extends LinearLayout {
	private RelativeLayout loadingLayout;
	private TextView loadingText;

	private Context context;

	public WaitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		View layout = AndroidUtils.inflateLayout(this.context,
				"custom_waitlayout");
		addView(layout);
		this.loadingLayout = ((RelativeLayout) layout
				.findViewById(AndroidUtils.getResourceId(this.context,
						"loading")));
		this.loadingText = ((TextView) layout
				.findViewById(AndroidUtils.getResourceId(this.context,
						"tv_loading")));
		show();
	}

	public void setLoadingBackground(int color) {
		this.loadingLayout.setBackgroundColor(color);
	}

	public void hide() {
		this.loadingLayout.setVisibility(View.GONE);
	}

	public void show() {
		this.loadingLayout.setVisibility(View.VISIBLE);
	}

	public void setLoadingText(String msg) {
		try {
			this.loadingLayout.setVisibility(View.VISIBLE);
			/* 设置读取时的文字 */
			String loadingmsg = AndroidUtils.getStringByName(this.context, msg);
			this.loadingText.setText(loadingmsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
