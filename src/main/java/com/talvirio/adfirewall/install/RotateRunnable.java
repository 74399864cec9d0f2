/*
 * Builds a fresh RotateAnimation from the current angles and duration each time it runs and starts
 * it on the image. Setters called between runs therefore take effect on the next run, and fields
 * never set stay 0.
 */
package com.talvirio.adfirewall.install;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Turns an image about its centre from one angle to another over a set time, and keeps the end
 * angle.
 */
public class RotateRunnable implements Runnable {
	private final ImageView imageView;
	private float fromDegrees;
	private float toDegrees;
	private long duration;

	public RotateRunnable(Context context, ImageView imageView) {
		this.imageView = imageView;
	}

	public void setDegrees(float fromDegrees, float toDegrees) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public void run() {
		// A pivot of 0.5 relative to the view's own width and height is its centre.
		RotateAnimation rotation = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(duration);
		// Without fill-after the image would jump back to its start angle when the animation ends.
		rotation.setFillAfter(true);
		imageView.startAnimation(rotation);
	}
}
