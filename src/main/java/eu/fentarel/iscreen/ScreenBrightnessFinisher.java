/*
 * Closes the brightness activity when run, so closing can be handed around as a Runnable.
 */
package eu.fentarel.iscreen;

final class ScreenBrightnessFinisher implements Runnable {
	final ScreenBrightnessActivity activity;
	
	ScreenBrightnessFinisher(ScreenBrightnessActivity activity) {
	    super();
	  this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.finish();
	}
}
