/*
 * Lists the ad library entries stored through LibListDbHelper. onCreate wires the header and list
 * view first, then queries every entry once and hands the vector to LibraryAdapter. The adapter
 * inflates one row per entry and reuses rows through a ViewHolder. Each row shows a formatted
 * version line with its last three characters drawn larger, plus a formatted date line.
 */
package com.talvirio.adfirewall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.adfirewall.update.LibEntry;
import com.talvirio.adfirewall.update.LibListDbHelper;
import com.talvirio.adfirewall.install.AndroidUtils;
import com.talvirio.adfirewall.widget.HeaderView;

import java.util.List;
import java.util.Vector;

public class LibraryActivity extends Activity {
	
	ListView listView;
	Vector<LibEntry> libraries;
	LibraryAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		// Order matters: loadLibraries calls setAdapter on listView, which initList assigns.
		initList();
		loadLibraries();
	}
	
	private void initList() {
		listView = (ListView) findViewById(R.id.listview);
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
	
	private void loadLibraries(){
		// Queried once when the screen is created; the list is not reloaded later.
		libraries = LibListDbHelper.getInstance(this).queryAll();
		adapter = new LibraryAdapter(this, libraries);
		listView.setAdapter(adapter);
	}
	
	class LibraryAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		Context context;
		
		private List<LibEntry> items;
		public LibraryAdapter(Context context, List<LibEntry> items) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.items = items;
		}
		
		@Override
		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are stable only while the list stays
			// unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows inflate the layout once and cache their child views in the tag; recycled
			// rows fetch the cached holder instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.library_item, null);
				holder.versionView = (TextView) convertView.findViewById(R.id.libversion);
				holder.dateView = (TextView) convertView.findViewById(R.id.libdate);
				holder.descView = (TextView) convertView.findViewById(R.id.libdes);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LibEntry entry = items.get(position);
			String version = AndroidUtils.getFormattedString(context, R.string.adlib_version, entry.version);
			// Cleared first because appendSizedText only writes into an empty view; a recycled row
			// would otherwise keep its old version text. Example: for a 10-character version
			// string, the span covers positions 7 to 10.
			holder.versionView.setText("");
			// Enlarge the last three characters of the version text
			appendSizedText(version, 37, version.length() - 3, version.length(), holder.versionView);
			holder.dateView.setText(AndroidUtils.getFormattedString(context, R.string.adlib_date, entry.date));
			
			return convertView;
		}
		
		private class ViewHolder {
			/**
			 * Child views of one row, found once when the row is inflated.
			 */
			public TextView versionView;
			public TextView dateView;
			public TextView descView;
		}
	}
	
	/**
	 * Appends text with an absolute-size span only when the view is empty or whitespace; otherwise
	 * it does nothing. start and end must satisfy 0 <= start <= end <= text length, or setSpan
	 * throws; a text shorter than three characters gives a negative start.
	 */
	private void appendSizedText(String text, int size, int start, int end, TextView textView){
		if (textView.getText() == null || textView.getText().toString().trim().length() == 0){
			SpannableString ss = new SpannableString(text);
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(size);
			// With EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the span does not
			// take the larger size.
			ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			textView.append(ss);
		}
	}
}
