/*
 * Background loop that posts a LightSensorUpdater to the UI thread every 500 ms for as long as the
 * activity's active flag stays true.
 */
package fragments;

import eu.fentarel.iscreen.DebugLog;

final class LightSensorPoller implements Runnable {

	final LightsensorActivity activity;

	LightSensorPoller(LightsensorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		while (activity.active) {
			activity.activity.runOnUiThread(new LightSensorUpdater(this));
			try {
				// An interrupt is only logged, and the loop goes on until active becomes false.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				DebugLog.log("Lightsensor-Runnable crashed " + e);
			}
		}
	}
}
