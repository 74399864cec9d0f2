/*
 * Runs as a wakeful background service that installs a hosts file from the app's assets and then
 * writes it, through a root shell, to the target chosen in preferences. onStartCommand caches the
 * context and the notification manager before the superclass queues the work, so doWakefulWork can
 * use them. doWakefulWork turns the main screen's buttons off, runs the asset install and then
 * applyHosts, and turns the buttons back on. Write failures go to handleError, which prints the
 * stack trace and sends the main screen an animation broadcast.
 */
package com.talvirio.adfirewall.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvirio.adfirewall.MainActivity;
import com.talvirio.adfirewall.install.AppPrefs;
import com.talvirio.adfirewall.install.FileUtils;
import com.talvirio.adfirewall.install.HostsWriter;
import com.talvirio.adfirewall.install.SystemPaths;
import com.talvirio.adfirewall.install.error.InstallException;
import com.talvirio.adfirewall.install.error.RootWriteException;
import com.talvirio.adfirewall.install.error.TargetWriteException;
import com.talvirio.adfirewall.wakeful.WakefulIntentService;

import org.rootcommands.Shell;

public class ApplyService extends WakefulIntentService {
	private Context context;
    private NotificationManager notificationManager;

	public ApplyService() {
		super("AdAwayApplyService");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context=this;
		notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void doWakefulWork(Intent intent) {
		// Buttons stay disabled for the whole run. applyHosts handles its write exceptions itself,
		// so the final re-enable broadcast is also reached after a failed write.
		MainActivity.sendButtonsBroadcast(context, false);
        // writeHostsFile gives 1 when the hosts asset is in the files folder, else 0.
        Log.d("hostsapply", "Download result: " + writeHostsFile());
		applyHosts();
		MainActivity.sendButtonsBroadcast(context, true);
	}

    private int writeHostsFile() {
        return FileUtils.installFromAssets(this, "hosts", null, "chmod 755") ? 1 : 0;
    }
	
	
    /**
     * Returns 1 on success and 0 when a write throws. If the root shell cannot be opened, the
     * error is only logged and rootShell stays null for the writes below. An apply method that
     * matches none of the three names writes nothing, but the size is still recorded and 1 is
     * returned.
     */
    int applyHosts() {
		Shell rootShell = null;
		try {
			rootShell = Shell.startRootShell();
		} catch (final Exception e) {
			Log.e("hostsapply",
					"Problem opening a root shell!",
					e);
        }
        try {
            if (AppPrefs.getApplyMethod(context).equals("writeToSystem")) {
            	HostsWriter.write(context, SystemPaths.HOSTS_PATH,
                        rootShell);
            } else if (AppPrefs.getApplyMethod(context).equals(
                    "writeToDataData")) {
            	HostsWriter.write(context, SystemPaths.DATA_HOSTS_PATH,
                        rootShell);
            } else if (AppPrefs.getApplyMethod(context).equals(
                    "customTarget")) {
            	HostsWriter.write(context, AppPrefs.getCustomTarget(context),
                        rootShell);
            }
            // A failure to record the size is reported through handleError but leaves the result
            // at 1.
            try {
                AppPrefs.setHostSize(getApplicationContext(),
                        FileUtils.fileLength(SystemPaths.HOSTS_PATH));
            } catch (Exception e) {
            	handleError(e);
            }
        } catch (RootWriteException e) {
        	handleError(e);
        	return 0;
        } catch (TargetWriteException e) {
        	handleError(e);
        	return 0;
        } catch (InstallException e) {
        	handleError(e);
        	return 0;
	    } finally {
			// The shell is closed on every path, including each early return of 0.
			HostsWriter.closeShell(rootShell);
		}

		return 1;
	}
	
    private void handleError(Exception e) {
        e.printStackTrace();
        MainActivity.sendAnimationBroadcast(context, true);
    }
}
