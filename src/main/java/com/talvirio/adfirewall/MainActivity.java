/*
 * Home screen that, on root-granted devices, checks whether the hosts file size differs from the
 * saved size, then plays a scan animation ending in a danger or safe state. Tapping the clear-ads
 * button after a threat plays a cleaning animation and queues ApplyService. Progress returns as
 * local broadcasts built by the two static send methods and handled by stateReceiver. threatFound
 * is the state shared by the receiver, the click handler and the result display. Startup also runs
 * update checks and stats reports, and UpdateCheckTask opens an update dialog when UpdateManager
 * reports one.
 */
package com.talvirio.adfirewall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.adfirewall.stats.StatsReporter;
import com.talvirio.adfirewall.stats.UpdateManager;
import com.talvirio.adfirewall.install.AppPrefs;
import com.talvirio.adfirewall.install.AndroidUtils;
import com.talvirio.adfirewall.install.FileUtils;
import com.talvirio.adfirewall.install.RotateRunnable;
import com.talvirio.adfirewall.install.SystemPaths;
import com.talvirio.adfirewall.update.UpdateChecker;
import com.talvirio.adfirewall.service.ApplyService;
import com.talvirio.adfirewall.wakeful.WakefulIntentService;
import com.talvirio.adfirewall.widget.CustomDialog;
import com.talvirio.adfirewall.widget.HeaderView;

import org.json.JSONException;

public class MainActivity extends Activity implements View.OnClickListener {
	
	LocalBroadcastManager localBroadcastManager;
	/**
	 * Set from checkThreat at startup, set true again by an ANIMATION stop broadcast, and cleared
	 * when the user starts cleaning.
	 */
	boolean threatFound;
	private RelativeLayout centerLayout;
	private ImageView stateImage;//中间主图标
	private ImageView aroundImage;
	private ImageView arrowImage;
	private ImageView animImage;
	private TextView adDesText;
	private RelativeLayout adLayout;//底部清除广告按钮
	private RelativeLayout helpLayout;//底部更多工具按钮
	private RelativeLayout libLayout;//底部广告库按钮
	
	private AnimationDrawable animDrawable;//查杀动画
	
	private RotateRunnable aroundRotator;//查杀光环
	private RotateRunnable arrowRotator;//查杀光环
	
	/**
	 * LocalBroadcastManager delivers to this receiver on the main thread, so it can change views
	 * directly.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			
			if (intent.getAction().equals("com.talvirio.adfirewall.BUTTONS")) {
				// Broadcasts lacking the extra are ignored rather than read as false.
				if (extras == null || !extras.containsKey("com.talvirio.adfirewall.BUTTONS.ENABLED")) {
					return;
				}
				
				boolean enabled = extras.getBoolean("com.talvirio.adfirewall.BUTTONS.ENABLED");
                adLayout.setEnabled(enabled);
                // Cleaning finished and no ANIMATION stop arrived, so the run counts as success:
                // the animation stops, the safe state shows and a message appears. If a stop did
                // arrive, threatFound is true and the button is only re-enabled.
                if(enabled && !threatFound){
                	animDrawable.stop();
                	showSafeState();
                	AndroidUtils.showMessage(MainActivity.this, R.string.ad_success);
                }			
			}
			else if (intent.getAction().equals("com.talvirio.adfirewall.ANIMATION")) {
				
				if (extras == null || !extras.containsKey("com.talvirio.adfirewall.ANIMATION.STOP")) {
					return;
				}
				
				boolean stop = extras.getBoolean("com.talvirio.adfirewall.ANIMATION.STOP");
				
				if(stop){
					// A stop marks a threat again, halts the cleaning animation and replaces it
					// with the a11 image.
					threatFound = true;
					animDrawable.stop();
					animImage.setImageResource(R.drawable.a11);
				}
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        new UpdateChecker(this, false).checkForUpdate();
        new UpdateCheckTask().execute(this);
        
        StatsReporter.reportStartup(this);
        StatsReporter.reportInstall(this);
        
        // checkThreat and initViews run only with root; otherwise only the hint text is shown and
        // the view fields stay unassigned.
        if (FileUtils.isRootGranted(this)) {
        	threatFound = checkThreat();
        	initViews();//扫描
		} else {
			TextView textView = (TextView) findViewById(R.id.ad_des_more);
			textView.setVisibility(View.VISIBLE);
		}
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        localBroadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
    	IntentFilter stateIntentFilter = new IntentFilter();  	
    	stateIntentFilter.addAction("com.talvirio.adfirewall.BUTTONS");
    	stateIntentFilter.addAction("com.talvirio.adfirewall.ANIMATION");
    	localBroadcastManager.registerReceiver(stateReceiver, stateIntentFilter);
    }

    @Override
    protected void onDestroy() {
    	localBroadcastManager.unregisterReceiver(stateReceiver);
    	super.onDestroy();
    }
    
    private void initViews() {
    	HeaderView header = (HeaderView) findViewById(R.id.header);
		header.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(View v, int which) {
				switch (which) {
				// Header button index 2 opens settings; other indexes do nothing here.
				case 2:
					Intent intent = new Intent(MainActivity.this, SettingActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		centerLayout = (RelativeLayout) findViewById(R.id.center);
        stateImage = (ImageView) findViewById(R.id.imgstate);
        aroundImage = (ImageView) findViewById(R.id.imgaround);
        arrowImage = (ImageView) findViewById(R.id.imgarrow);
        animImage = (ImageView) findViewById(R.id.imganim);
        adDesText = (TextView) findViewById(R.id.ad_des);
        adLayout = (RelativeLayout) findViewById(R.id.adlayout);
        adLayout.setOnClickListener(this);
        helpLayout = (RelativeLayout) findViewById(R.id.helplayout);
        helpLayout.setOnClickListener(this);
        libLayout = (RelativeLayout) findViewById(R.id.adliblayout);
        libLayout.setOnClickListener(this);  
        
        // One rotator per ring image; rotateIcons and showSafeState set their ranges and durations
        // before posting them.
        aroundRotator = new RotateRunnable(this, aroundImage);
        arrowRotator = new RotateRunnable(this, arrowImage);  
        
        startScanAnimation();
    }
    
    //启动扫描动画
    private void startScanAnimation() {
    	stateImage.setImageResource(R.drawable.scan);
    	animImage.setImageResource(R.anim.clean_long);
    	animDrawable = (AnimationDrawable) animImage.getDrawable();
    	// One-shot makes the drawable play a single pass instead of looping, which the summed
    	// frame time below relies on.
    	animDrawable.setOneShot(true);
    	animImage.setVisibility(View.VISIBLE);
    	// Started from a posted runnable rather than directly, because an AnimationDrawable
    	// started during onCreate may not run. Calling stop before start restarts it from the
    	// first frame.
    	animImage.post(new Runnable() {
    	    @Override
    	    public void run() {
    	        if (!animDrawable.isRunning()) {
    	        	animDrawable.stop();
    	        	animDrawable.start();
    	        }
    	    }
    	});
    	// A zero duration sets both rings to -90 degrees at once.
    	rotateIcons(0, -90, 0, -90, 0, 0);
    	int totalTime = 0;
    	// One pass equals the sum of the frame durations; for example, 20 frames of 100 ms give
    	// 2000 ms before showResultState runs.
    	for (int i = 0; i < animDrawable.getNumberOfFrames(); ++i) {
    		totalTime += animDrawable.getDuration(i);
		}
    	// Created on the main thread, so the delayed runnable also runs on the UI thread.
    	Handler handler = new Handler();  
    	handler.postDelayed(new Runnable() {  
    	    public void run() {  
    	        //开始结果展示动画
    	    	showResultState();
    	    }  
    	}, totalTime);    	
    }
    
    //显示扫描结果
    private void showResultState() {
    	// Both rings start at -90. A threat turns them back to 0 over 500 ms, while a safe result
    	// turns them on to -180.
    	if (threatFound) {
    		stateImage.setImageResource(R.drawable.danger);
    		adDesText.setVisibility(View.VISIBLE);
    		rotateIcons(-90, 0, -90, 0, 500, 500);
		} else {
			stateImage.setImageResource(R.drawable.safe);
			adDesText.setVisibility(View.GONE);
			rotateIcons(-90, -180, -90, -180, 500, 500);
		}
    }
    
    private void rotateIcons(float fromDegrees1, float toDegrees1, 
    		float fromDegrees2, float toDegrees2, long duration1, long duration2) {
    	// Each ring gets its own range and duration; posting runs the rotators on the views' UI
    	// thread.
    	aroundRotator.setDegrees(fromDegrees1, toDegrees1);
    	arrowRotator.setDegrees(fromDegrees2, toDegrees2);
    	aroundRotator.setDuration(duration1);
    	arrowRotator.setDuration(duration2);
        aroundImage.post(aroundRotator);
        arrowImage.post(arrowRotator);
    }
    
    //显示安全状态
    private void showSafeState() {
		animImage.setImageResource(R.drawable.a11);
		stateImage.setImageResource(R.drawable.safe);
		// Always rotates from 0 to 180, whatever angle the rings were left at.
		aroundRotator.setDegrees(0, 180);
		arrowRotator.setDegrees(0, 180);
		aroundRotator.setDuration(500);
		arrowRotator.setDuration(500);
		adDesText.setVisibility(View.GONE);
		aroundImage.post(aroundRotator);
		arrowImage.post(arrowRotator);    	
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.helplayout:
			startActivity(new Intent(this, Activity_Fox.class));
			break;
		case R.id.adlayout:
			// With no threat flagged, only a message is shown and no service starts.
			if (!threatFound) {
				AndroidUtils.showMessage(this, R.string.ad_none);
				return;	
			} else {
				// Cleared before the service starts, so a later BUTTONS enable with no ANIMATION
				// stop in between is treated as success.
				threatFound = false;
				animImage.setImageResource(R.anim.clean);
		    	animImage.setVisibility(View.VISIBLE);
		    	animDrawable = (AnimationDrawable) animImage.getDrawable();
		    	animDrawable.start();
				
		    	// The work is queued through WakefulIntentService to run in ApplyService.
		    	WakefulIntentService.sendWakefulWork(this, ApplyService.class);  
			}
			break;
		case R.id.adliblayout:			
			startActivity(new Intent(this, LibraryActivity.class));
			break;
		}
	}
	
    /**
     * Static so that code without a reference to this activity can send it; only receivers
     * registered with LocalBroadcastManager get it.
     */
    public static void sendButtonsBroadcast(Context context, boolean available) {
    	LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
    	Intent intent = new Intent("com.talvirio.adfirewall.BUTTONS");
        intent.putExtra("com.talvirio.adfirewall.BUTTONS.ENABLED", available);
        localBroadcastManager.sendBroadcast(intent);
    }
    
    public static void sendAnimationBroadcast(Context context, boolean stop) {
    	LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
    	Intent intent = new Intent("com.talvirio.adfirewall.ANIMATION");
        intent.putExtra("com.talvirio.adfirewall.ANIMATION.STOP", stop);
        localBroadcastManager.sendBroadcast(intent);
    }
    
    /**
     * doInBackground calls checkUpdate on a worker thread, and onPostExecute passes the result to
     * handleResult on the main thread, which may show the update dialog.
     */
    class UpdateCheckTask extends AsyncTask<Context, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Context... values) {
			return checkUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			handleProgress(values);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected Boolean checkUpdate(Context... params) {
			
			// True only when UpdateManager.checkUpdate reports an update.
			Boolean result = false;
			boolean hasUpdate = UpdateManager.getInstance(MainActivity.this).checkUpdate();
			
			if(hasUpdate){
				Log.v("call----------", "call");
				result = true;
			}else{
				result = false;
			}
			
			return result;
		}
		
		protected void handleProgress(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		protected void handleResult(Boolean result) {
			
			if(result)
				showUpdateNotice();
			
			super.onPostExecute(result);
		}
	}
    
    // The hosts file is considered changed when its size differs from the stored one
    private boolean checkThreat(){
    	// A threat means the current hosts file length differs from the stored size, for example a
    	// stored 1024 against an actual 2048. Any exception while reading the file counts as no
    	// threat.
    	int size = AppPrefs.getHostSize(getApplicationContext());
    	
    	try {
			if (FileUtils.fileLength(SystemPaths.HOSTS_PATH) != size){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return false;
    }
    
    //更新提示
    public void showUpdateNotice(){
    	CustomDialog.Builder builder = new CustomDialog.Builder(this);
    	builder.setTitle(R.string.update_notice);

    	// Joins the "description" of each entry in the static updateDescriptions array with
    	// newlines. A JSONException drops the whole text and leaves the dialog without body text.
    	if(UpdateManager.updateDescriptions != null){
    		try {
				StringBuffer sb = new StringBuffer();
				String desc = UpdateManager.updateDescriptions.getJSONObject(0).getString("description");
				sb.append(desc);
				for(int i = 1; i < UpdateManager.updateDescriptions.length(); i++){
					sb.append("\n");
					sb.append(UpdateManager.updateDescriptions.getJSONObject(i).getString("description"));
				}
				
				builder.setContentText(sb.toString());
			} catch (JSONException e) {
			}
    	}
    	
    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				 // Opens the update download through UpdateManager, then closes the dialog.
				 UpdateManager.getInstance(MainActivity.this).openApkUrl(MainActivity.this);
				 dialog.dismiss();
			}
		});
    	
    	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		});
    	
        builder.create().show();
    }
}
