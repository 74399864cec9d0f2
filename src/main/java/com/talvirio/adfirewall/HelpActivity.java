/*
 * Shows the static help layout; header button index 1 closes the screen and every other index is
 * ignored.
 */
package com.talvirio.adfirewall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talvirio.adfirewall.widget.HeaderView;

public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		HeaderView header = (HeaderView) findViewById(R.id.setting_header);
		header.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {

			@Override
			public void onHeaderClick(View v, int which) {
				switch (which) {
				case 1:
					finish();
					break;
				default:
					break;
				}
			}
		});
	}
}
