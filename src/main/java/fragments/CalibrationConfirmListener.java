/*
 * When confirmed, calibrates the light sensor from the current reading and turns the light-sensor
 * feature on. It then shows the checkbox, status views and labels that the activity displays while
 * calibrated.
 */
package fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import eu.pyrobytestudio.intelliscreen.full.R;

final class CalibrationConfirmListener implements DialogInterface.OnClickListener {

	final LightsensorActivity activity;

	CalibrationConfirmListener(LightsensorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.sensorMonitor.readLightSensor();
		// The threshold is set one above the reading just taken, so the current level counts as
		// dark. For example, a reading of 12 stores 13, and LightSensorUpdater then reports that
		// the light goes off at level 12.
		activity.customCtx.setLightSensorThreshold(activity.sensorMonitor.getLightLevel() + 1);
		activity.customCtx.setUseLightSensor(true);
		activity.enableBox.setChecked(true);
		activity.enableBox.setVisibility(View.VISIBLE);
		activity.lightStatusView.setVisibility(View.VISIBLE);
		activity.lightTextView.setVisibility(View.VISIBLE);
		activity.brightText.setVisibility(View.VISIBLE);
		activity.darkText.setVisibility(View.VISIBLE);
		Toast.makeText(activity.activity, activity.getString(R.string.sensorCalibratedAt) + " " + activity.sensorMonitor.getLightLevel(),
				Toast.LENGTH_SHORT).show();
	}
}
