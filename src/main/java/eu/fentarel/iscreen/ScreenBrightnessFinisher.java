package eu.fentarel.iscreen;

/**
 * Runnable whose only effect is finishing the brightness activity.
 */
final class ScreenBrightnessFinisher implements Runnable {
	final ScreenBrightnessActivity activity;
	
	ScreenBrightnessFinisher(ScreenBrightnessActivity screenbrightnessactivity) {
	    super();
	  activity = screenbrightnessactivity;
	}
	
	@Override
	public final void run() {
		activity.finish();
	}
}
