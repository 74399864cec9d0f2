/*
 * Checks a remote service for a newer hosts library, downloads it into a private file, installs it
 * through a root shell and records the new version. checkForUpdate asks the service on a worker
 * thread. An empty URL ends with code 3; otherwise the download starts at once or, when
 * showProgress is set, after the user confirms a dialog raised by code 5. downloadLibrary saves
 * the file on another worker thread and posts code 6, whose handling installs it. Worker threads
 * reach the UI only through the handler's integer codes.
 */
package com.talvirio.adfirewall.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.talvirio.adfirewall.R;
import com.talvirio.adfirewall.install.AndroidUtils;
import com.talvirio.adfirewall.install.AppPrefs;
import com.talvirio.adfirewall.install.BufferedRandomAccessFile;
import com.talvirio.adfirewall.install.FileUtils;
import com.talvirio.adfirewall.install.HostsWriter;
import com.talvirio.adfirewall.install.Logger;
import com.talvirio.adfirewall.install.SystemPaths;
import com.talvirio.adfirewall.install.error.InstallException;
import com.talvirio.adfirewall.install.error.RootWriteException;
import com.talvirio.adfirewall.install.error.TargetWriteException;
import com.talvirio.adfirewall.widget.CustomDialog;
import com.talvirio.guard.service.FoxGuardService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.rootcommands.Shell;

public class UpdateChecker {

	/**
	 * Read once in the constructor; the version recorded after an install is always this plus one,
	 * whatever version the server offers.
	 */
	int currentVersion;
	Context context;
	ProgressDialog progressDialog;
	boolean showProgress;
	/**
	 * Set by the check thread before code 5 is posted or downloadLibrary is called, then read by
	 * the download thread.
	 */
	String remoteUrl = "";
	File downloadFile;

	/**
	 * Bound to the thread that builds this object, so that thread needs a Looper. Codes are 1
	 * error, 3 no update, 5 ask before download and 6 file downloaded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showProgress) {
				// Every code, including 5 and 6, closes the spinner that checkForUpdate opened.
				progressDialog.dismiss();
			}

			if (msg.what == 6) {
				recordNewVersion();

			}
			if (msg.what == 5) {
				showUpdateConfirm();
			}
			// Codes 5 and 6 have no case in showResultMessage, so only 1 and 3 toast here; code 4
			// is shown directly by recordNewVersion.
			if (msg.what != 0)
				showResultMessage(msg.what);
		}
	};

	public UpdateChecker(Context context, boolean showProgress) {
		this.context = context;
		currentVersion = AppPrefs.getLibVersion(context);
		this.showProgress = showProgress;
		downloadFile = new File(context.getFilesDir(), ".adfirewall");
	}

	private void recordNewVersion() {
		int newver = currentVersion + 1;
		// The root write runs on the handler's thread; on failure nothing is recorded and no
		// result is shown.
		if (installTarget() != 1)
			return;
		Logger.verbose("newver---------", Integer.toString(newver));
		AppPrefs.setLibVersion(context, newver);
		LibEntry entry = new LibEntry();
		entry.id = Integer.toString(newver);
		entry.version = Integer.toString(newver);
		entry.date = FileUtils.currentDate();
		entry.count = "";
		entry.description = "";
		LibListDbHelper.getInstance(context).insertLib(entry);
		showResultMessage(4);
	}


	
	private int installTarget() {
		Shell shell = null;

		try {

			// If no root shell can start, shell stays null and is still passed to writeHosts and
			// closeShell.
			shell = Shell.startRootShell();
		} catch (Exception e) {
			Logger.error("HostInstall", "Problem opening a root shell!", e);
		}

		try {
			// An apply method matching none of the three values writes nothing, but the size is
			// still stored and 1 returned.
			if (AppPrefs.getApplyMethod(context).equals(
					"writeToSystem")) {
				HostsWriter.writeHosts(context, downloadFile.getPath(),
						SystemPaths.HOSTS_PATH, shell);
			} else if (AppPrefs.getApplyMethod(context).equals(
					"writeToDataData")) {
				HostsWriter.writeHosts(context, downloadFile.getPath(),
						SystemPaths.DATA_HOSTS_PATH, shell);
			} else if (AppPrefs.getApplyMethod(context).equals(
					"customTarget")) {
				HostsWriter.writeHosts(context, downloadFile.getPath(),
						AppPrefs.getCustomTarget(context), shell);
			}

			try {
				AppPrefs.setHostSize(context,
						FileUtils.fileLength(downloadFile.getPath()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (RootWriteException e) {
			e.printStackTrace();
			return 0;
		} catch (TargetWriteException e) {
			e.printStackTrace();
			return 0;
		} catch (InstallException e) {
			e.printStackTrace();
			return 0;
		} finally {
			HostsWriter.closeShell(shell);
		}
		return 1;
	}

	public void checkForUpdate() {
		if (showProgress) {
			showProgressDialog(
					AndroidUtils.getString(context, R.string.update_check),
					AndroidUtils.getString(context,
							R.string.update_check_wait));
		}
		new Thread() {
			public void run() {
				try {
					Logger.verbose("begin---------", "");
					Logger.verbose("nowVer---------",
							Integer.toString(currentVersion));
					remoteUrl = FoxGuardService.getFoxGuardService()
							.checkHostVersion(currentVersion);

					Message msg = new Message();
					if (remoteUrl == null || remoteUrl.length() == 0) {
						msg.what = 3;
						handler.sendMessage(msg);
					} else {
						if (showProgress) {
							msg.what = 5;
							handler.sendMessage(msg);
						} else {
							downloadLibrary();
						}
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void downloadLibrary() {
		new Thread() {
			public void run() {
				BufferedRandomAccessFile outputFile = null;
				InputStream inputStream = null;
				try {

					URL url = new URL(remoteUrl);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					Logger.verbose("url---------",
							Integer.toString(connection.getContentLength()));
					Logger.verbose("path---------",
							downloadFile.getPath());
					// The first connection only reads the length, which is -1 when unknown, so
					// only an explicit zero skips the download, and then no message is sent.
					if (connection.getContentLength() != 0) {

						connection = (HttpURLConnection) url.openConnection();
						connection.setReadTimeout(12000);
						connection.setRequestMethod("GET");
						connection.connect();
						inputStream = connection.getInputStream();
						// Recreating empties the earlier download, so a shorter response cannot
						// leave old bytes at the end.
						downloadFile = FileUtils.recreateFile(downloadFile.getPath());
						outputFile = new BufferedRandomAccessFile(
								downloadFile, "rwd");

						int c;
						byte buffer[] = new byte[5 * 1024];
						while ((c = inputStream.read(buffer)) != -1) {
							outputFile.write(buffer, 0, c);
						}

						Message msg = new Message();
						msg.setTarget(handler);
						msg.what = 6;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Code 6 is sent only after the whole body is written; any exception sends
					// code 1 instead.
					handler.sendEmptyMessage(1);
				} finally {
					try {
						if (inputStream != null)
							inputStream.close();
						if (outputFile != null)
							outputFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}

	private void showResultMessage(int result) {
		// Without showProgress the update runs with no toasts.
		if (showProgress) {
			switch (result) {
			case 1:
				AndroidUtils.showToast(R.string.lib_update_1, context);
				break;
			case 3:
				AndroidUtils.showToast(R.string.lib_update_2, context);
				break;
			case 4:
				AndroidUtils.showToast(R.string.lib_update_4, context);
				break;
			}
		}
	}

	private void showUpdateConfirm() {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(
				AndroidUtils.getString(context, R.string.lib_update))
				.setContentText(R.string.lib_update_3)
				.setPositiveButton(
						AndroidUtils.getString(context, R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The download starts only on OK; Cancel leaves the current
								// library in place.
								downloadLibrary();
							}
						})
				.setNegativeButton(
						AndroidUtils.getString(context, R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	public void showProgressDialog(String title, String msg) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);

		progressDialog.show();
	}

}
