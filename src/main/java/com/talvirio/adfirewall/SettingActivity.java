/*
 * Shows a settings screen: a list built from string-array resources whose rows map by position to
 * update check, about dialog, sharing and feedback, plus buttons for a library update and for
 * help. An update check runs in UpdateCheckTask off the main thread. Its Boolean result comes back
 * through a Message to handleMessage, which dismisses the spinner opened by showProgress and then
 * shows either an update dialog or a toast. The list is sized to fit all its rows once in
 * onCreate, and onResume reapplies that same height.
 */
package com.talvirio.adfirewall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.adfirewall.stats.UpdateManager;
import com.talvirio.adfirewall.install.AndroidUtils;
import com.talvirio.adfirewall.update.UpdateChecker;
import com.talvirio.adfirewall.widget.CustomDialog;
import com.talvirio.adfirewall.widget.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements Handler.Callback,
		AdapterView.OnItemClickListener {
	private ListView listView;
	private List<SettingItem> items;
	private ItemAdapter itemAdapter;
	private ViewGroup.LayoutParams listParams;
	String[] extraTitles;
	String[] extraDescs;
	ProgressDialog progressDialog;
	/**
	 * Created with this activity as its callback, so messages sent to it reach handleMessage;
	 * notifyResult relies on this to carry the update result back.
	 */
	private Handler handler = new Handler(this);
	UpdateChecker updateDownloader;

	/**
	 * Row icons indexed by list position; the order matches the actions in onItemClick (0 update,
	 * 1 about, 2 share, 3 feedback).
	 */
	Integer[] iconResIds = { R.drawable.update,
			R.drawable.about,
			R.drawable.share,
			R.drawable.feedback };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Must run before setAdapter, because it creates itemAdapter.
		initItems();
		listView = (ListView) findViewById(R.id.other_listview);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(this);
		// Measured once after the adapter is set, since computeListHeight reads rows through the
		// adapter; kept in listParams so onResume can reapply it.
		listParams = computeListHeight(listView);
		setListLayout(listView, listParams);
		findViewById(R.id.updatelib).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						downloadUpdate();
					}
				});
		findViewById(R.id.help).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(SettingActivity.this,HelpActivity.class));
					}
				});
		HeaderView header=(HeaderView)findViewById(R.id.setting_header);
		header.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
				
				@Override
				public void onHeaderClick(View v, int menuId) {
					// Menu id 1 closes the screen; other ids are ignored.
					switch (menuId) {
					case 1:
						finish();
						break;
					default:
						break;
					}
				}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guards against a call before onCreate has assigned listView.
		if (listView != null) {
			setListLayout(listView, listParams);
		}
	}

	/**
	 * Pairs setting_extra titles with setting_extra_des descriptions by index, so the description
	 * array needs at least as many entries as the title array.
	 */
	private void initItems() {
		items = new ArrayList<SettingItem>();
		extraTitles = getResources().getStringArray(R.array.setting_extra);
		extraDescs = getResources().getStringArray(R.array.setting_extra_des);
		int extraLength = extraTitles.length;
		for (int i = 0; i < extraLength; i++) {
			items.add(new SettingItem(false, false, extraTitles[i],
					extraDescs[i]));
		}
		itemAdapter = new ItemAdapter(this, items, false);
	}

	/**
	 * Plain row model; only title and description are read when rows are drawn.
	 */
	public final class SettingItem {
		public String title;
		public String description;
		public boolean checked;
		public boolean visible;

		public SettingItem(boolean checked, boolean visible, String title,
				String description) {
			this.checked = checked;
			this.visible = visible;
			this.title = title;
			this.description = description;
		}
	}

	class ItemAdapter extends BaseAdapter {
		private List<SettingItem> items;
		private LayoutInflater inflater;
		Context context;

		public ItemAdapter(Context context, List<SettingItem> items,
				boolean checkable) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated once and their child views are cached in a ViewHolder stored as
			// the tag; a recycled convertView reuses the cached views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.setting_item, null);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.itemtext);
				holder.descText = (TextView) convertView
						.findViewById(R.id.itemtext_des);
				holder.switchImage = (ImageView) convertView
						.findViewById(R.id.imgswitch);
				holder.iconImage = (ImageView) convertView
						.findViewById(R.id.imgicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SettingItem item = items.get(position);
			holder.titleText.setText(item.title);
			holder.descText.setText(item.description);
			// The icon is chosen by row position, so each row index needs an entry in iconResIds.
			holder.iconImage.setImageResource(iconResIds[position]);
			return convertView;
		}

		private class ViewHolder {
			public TextView titleText;
			public TextView descText;
			public ImageView switchImage;
			public ImageView iconImage;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int adapterId = parent.getId();
		// Only clicks from other_listview are handled, and positions past 3 do nothing.
		switch (adapterId) {
		case R.id.other_listview:
			if (position == 0) {
				checkForUpdate();
			} else if (position == 1) {
				showAbout();
			} else if (position == 2) {
				share();
			} else if (position == 3) {
				sendFeedback();
			}
			break;
		default:
			break;
		}
	}

	private void downloadUpdate() {
		// Does nothing when no network is available; otherwise the UpdateChecker is built with
		// true and kept in updateDownloader.
		if (AndroidUtils.isNetworkAvailable(this)) {
			updateDownloader = new UpdateChecker(this, true);
			updateDownloader.checkForUpdate();
		}
	}

	private void sendFeedback() {
		startActivity(new Intent(this, FeedbackActivity.class));

	}

	/**
	 * 关于
	 */
	private void showAbout() {
		View view = LayoutInflater.from(SettingActivity.this).inflate(R.layout.setting_about, null);
		TextView versionText = (TextView) view.findViewById(R.id.versiontext);
		String version = "";
		try {
			// If the package lookup fails, the version stays empty and the dialog is still shown.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText(AndroidUtils.getFormattedString(this,
				R.string.phonesetting_about_version, version));
		TextView down = (TextView) view.findViewById(R.id.downtext);
		String downUrl = AndroidUtils.getString(this, R.string.download_adress);
		down.setText(AndroidUtils.getFormattedString(this,
				R.string.phonesetting_about_download, downUrl));
		CustomDialog.Builder builder = new CustomDialog.Builder(SettingActivity.this);
		builder.setTitle(AndroidUtils.getString(this, R.string.setting_about));
		builder.setContentView(view);
		builder.setPositiveButton(AndroidUtils.getString(this, R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
					}
				});
			CustomDialog diag = builder.create();
			diag.show();

	}

	/**
	 * 分享好友
	 */
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, AndroidUtils.getString(this,
				R.string.share_title));
		String des =AndroidUtils.getString(this, R.string.phonesetting_about_des);
		String sharedes =AndroidUtils.getString(this, R.string.share_content);
		String url = AndroidUtils.getString(this, R.string.download_adress);
		// share_content takes the download address as its format argument, and the result is
		// appended after the about description.
		sharedes = String.format(sharedes,url);
		intent.putExtra(Intent.EXTRA_TEXT, des+sharedes);
		startActivity(Intent.createChooser(intent, AndroidUtils.getString(this,
				R.string.share)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs UpdateManager.checkUpdate off the main thread and hands the Boolean back through
	 * handler, rather than updating the UI directly in onPostExecute.
	 */
	class UpdateCheckTask extends AsyncTask<Context, Integer, Boolean> {

		protected void onPostExecute(Boolean result) {
			notifyResult(result);
		}

		protected void onProgressUpdate(Integer... progress) {
			publishProgressUpdate(progress);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Context... params) {
			// Runs on the background thread; the passed contexts are not read, and the application
			// context is used instead.
			return checkUpdateAvailable(params);
		}

		protected Boolean checkUpdateAvailable(Context... contexts) {
			return UpdateManager
					.getInstance(SettingActivity.this.getApplicationContext())
					.checkUpdate();
		}

		protected void publishProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected void notifyResult(Boolean result) {
			// The result travels under the key "result", which handleMessage reads back; the
			// message targets the same handler it is sent through.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("result", result);
			msg.setData(bundle);
			msg.setTarget(handler);
			handler.sendMessage(msg);
			super.onPostExecute(result);
		}
	}

	private void checkForUpdate() {
		// Without a network nothing happens: no spinner and no toast. The spinner is shown before
		// the task starts because handleMessage dismisses progressDialog when the result arrives.
		if (AndroidUtils.isNetworkAvailable(this)) {
			showProgress(AndroidUtils.getString(this, R.string.update_check),
					AndroidUtils.getString(this, R.string.update_check_wait));
			new UpdateCheckTask().execute(this);

		}
	}

	public void showProgress(String title, String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			// Relies on showProgress having set progressDialog, which checkForUpdate does before
			// it starts the task.
			progressDialog.dismiss();
			boolean result = data.getBoolean("result");
			if (result) {
				showUpdateNotice();
			} else {
				AndroidUtils.showToast(R.string.update_noversion, this);
			}
		}
		// Returning false lets Handler also run its own handleMessage after this callback.
		return false;
	}

	public void showUpdateNotice() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.update_notice);
		// Joins the description field of every entry in UpdateManager.updateDescriptions with
		// newlines, e.g. entries A and B give "A\nB". A JSONException leaves the content text
		// unset, but the dialog is still shown.
		if (UpdateManager.updateDescriptions != null) {
			try {
				StringBuffer notice = new StringBuffer();
				JSONObject jsonObject = UpdateManager.updateDescriptions
						.getJSONObject(0);
				notice.append(jsonObject.getString("description"));
				for (int k = 1; k < UpdateManager.updateDescriptions.length(); k++) {
					notice.append("\n");
					notice.append(UpdateManager.updateDescriptions
							.getJSONObject(k).getString("description"));
				}
				builder.setContentText(notice.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						// Confirming hands off to UpdateManager.openApkUrl with this activity
						// before closing the dialog.
						UpdateManager.getInstance(getApplicationContext())
								.openApkUrl(SettingActivity.this);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Sums the measured height of every row plus one divider between each pair of rows, e.g. four
	 * 60px rows with a 2px divider give 240 + 3*2 = 246. Returns null when the list has no
	 * adapter.
	 */
	private ViewGroup.LayoutParams computeListHeight(ListView listView) {
		ItemAdapter listAdapter = (ItemAdapter) listView.getAdapter();
		int totalHeight = 0;
		if (listAdapter != null) {
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Writes the total height into the list's layout params and returns them for
			// setListLayout.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (count - 1)
					* listView.getDividerHeight();
			return params;
		}
		return null;
	}

	private void setListLayout(ListView listView, ViewGroup.LayoutParams params) {
		listView.setLayoutParams(params);
	}
}
