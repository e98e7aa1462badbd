/*
 * Grows seven rows of the main screen from a tenth of their size to full size with one shared
 * animation, whose duration comes from the activity.
 */
package eu.fentarel.iscreen;

import android.view.animation.ScaleAnimation;

final class AnimateViewsRunnable implements Runnable {
	final ProjectIntelliScreenActivity activity;
	
	AnimateViewsRunnable(ProjectIntelliScreenActivity activity) {
	    super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// This four-argument form scales about each view's top-left corner, and fill-after keeps
		// the rows at full size once it ends.
		ScaleAnimation scale = new ScaleAnimation(
			0.1F,
			1.0F,
			0.1F,
			1.0F);
		scale.setDuration(activity.animationDuration);
		scale.setFillAfter(true);
		activity.accelerometerRow.startAnimation(scale);
		activity.appListRow.startAnimation(scale);
		activity.screenTimeoutRow.startAnimation(scale);
		activity.extendedSettingsRow.startAnimation(scale);
		activity.peripherieRow.startAnimation(scale);
		activity.notificationRow.startAnimation(scale);
		activity.lightSensorRow.startAnimation(scale);
	}
}
