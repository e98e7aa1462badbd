/*
 * Only screen off records the current time as the timeout and resets the light trigger; every
 * broadcast received, on or off, sets the service's check interval to 2000 ms.
 */
package eu.fentarel.iscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the service of screen on and off: at screen off it notes the time, which the light
 * sensor waits 2 s past, and the light trigger must be armed again.
 */
final class ScreenBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			ISService.setTimeout(System.currentTimeMillis());
			SensorMonitor.resetLightTriggered();
		}
		ISService.setCheckInterval(2000);
	}
}
