/*
 * One static wake lock, created lazily from the application context, is shared by every subclass.
 * Each sendWakefulWork acquires it once and each handled intent releases it once. Reference
 * counting keeps the device awake until every pending request is done.
 */
package com.talvirio.adfirewall.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService whose work runs under a partial wake lock: sendWakefulWork takes the lock and
 * starts the service, and the lock is let go when doWakefulWork returns or throws.
 */
public abstract class WakefulIntentService extends IntentService {
	private static final String LOCK_NAME = "com.talvirio.adfirewall:WakefulIntentService";
	private static PowerManager.WakeLock lockStatic;

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	/**
	 * synchronized so that two first callers cannot create two locks.
	 */
	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	public static void sendWakefulWork(Context context, Class<?> service) {
		// The lock is taken before startService, so the device cannot sleep between the request
		// and the service's start.
		getLock(context.getApplicationContext()).acquire();
		context.startService(new Intent(context, service));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(getApplicationContext());
			// The isHeld check avoids releasing an unheld reference-counted lock, which would
			// throw.
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
