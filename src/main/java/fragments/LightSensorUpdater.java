/*
 * Refreshes the light readout on the UI thread. It takes a new sensor reading, passes the reading
 * and the threshold to the status view, and sets the text saying whether the light stays on.
 */
package fragments;

import eu.pyrobytestudio.intelliscreen.full.R;

/** Used by light sensor poller */
final class LightSensorUpdater implements Runnable {

	final LightSensorPoller poller;

	LightSensorUpdater(LightSensorPoller poller) {
		this.poller = poller;
	}

	@Override
	public final void run() {
		poller.activity.sensorMonitor.readLightSensor();
		poller.activity.lightStatusView.value = poller.activity.sensorMonitor.getLightLevel();
		poller.activity.lightStatusView.maxValue = poller.activity.customCtx.getLightSensorThreshold();
		poller.activity.lightStatusView.invalidate();
		// A level equal to the threshold counts as bright. With a threshold of 13, a level of 13
		// stays on while a level of 12 goes off.
		if (poller.activity.customCtx.getLightSensorThreshold() <= poller.activity.sensorMonitor.getLightLevel()) {
			poller.activity.lightTextView.setText(R.string.lightStaysOn);
		} else {
			poller.activity.lightTextView.setText(R.string.lightGoesOff);
		}
	}
}
