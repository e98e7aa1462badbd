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
		// Grows each row from 10% to full size. With four arguments, the pivot is the view's
		// top-left corner.
		ScaleAnimation scaleanimation = new ScaleAnimation(
			0.1F,
			1.0F,
			0.1F,
			1.0F);
		scaleanimation.setDuration(activity.animationDuration);
		// A single animation instance drives all seven rows, and fill-after keeps them at full
		// size once it ends.
		scaleanimation.setFillAfter(true);
		activity.accelerometerRow.startAnimation(scaleanimation);
		activity.appListRow.startAnimation(scaleanimation);
		activity.screenTimeoutRow.startAnimation(scaleanimation);
		activity.extendedSettingsRow.startAnimation(scaleanimation);
		activity.peripherieRow.startAnimation(scaleanimation);
		activity.notificationRow.startAnimation(scaleanimation);
		activity.lightSensorRow.startAnimation(scaleanimation);
	}
}
