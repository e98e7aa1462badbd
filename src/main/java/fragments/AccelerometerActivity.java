package fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.CustomCtx;
import eu.fentarel.iscreen.ISService;
import eu.fentarel.iscreen.SensorMonitor;

/**
 * Fragment that displays the configurable accelerometer options for the horizontal and vertical position.
 * 
 */
public class AccelerometerActivity extends HelpFragment implements SensorEventListener, View.OnClickListener {

	private Button calibrateButton;

	private Button saveButton;

	private CheckBox enableCheckBox;

	RadioButton horizontalRadio;

	private RadioButton verticalRadio;

	SeekBar sensitivitySeek;

	private TextView infoText;

	TextView statusText;

	private float[] initialPos = new float[3];

	SensorMonitor sensorMonitor;

	private float[] currentPos = new float[3];

	boolean threadStarted = false;

	/**
	 * load the settings related to either the horizontal or the vertical position from the sharedpreferences
	 * 
	 * @param prefix
	 *            either h or v
	 */
	private void loadSettings(final char prefix) {
		final SharedPreferences sharedPref = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// A calibration taken in the other position belongs to that position and was saved there.
		initialPos = new float[3];
		enableCheckBox.setChecked(sharedPref.getBoolean("accelerometer" + prefix, false));
		// Stored sensitivity 1–9 maps to progress 0–8, so the default of 4 shows progress 3.
		sensitivitySeek.setProgress(sharedPref.getInt("sensitivity" + prefix, 4) - 1);
	}

	/**
	 * save the settings for the currently selected position
	 */
	private void saveSettings() {

		// Each key ends in the position, e.g. "accelerometerh".
		char prefix = horizontalRadio.isChecked() ? 'h' : 'v';
		final SharedPreferences.Editor editor = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		// All-zero means no calibration was taken, so previously stored positions are kept.
		if ((initialPos[0] != 0.0f) || (initialPos[1] != 0.0f) || (initialPos[2] != 0.0f)) {
			editor.putFloat("initPos0" + prefix, initialPos[0]);
			editor.putFloat("initPos1" + prefix, initialPos[1]);
			editor.putFloat("initPos2" + prefix, initialPos[2]);
		}
		editor.putBoolean("accelerometer" + prefix, enableCheckBox.isChecked());
		// commit writes synchronously, so ISService.configure below reads the new values.
		editor.commit();
		ISService.configure((CustomCtx) activity.getApplicationContext());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.accelerometer, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// assign views
		statusText = (TextView) getView().findViewById(R.id.tvStatus);

		calibrateButton = (Button) getView().findViewById(R.id.btCalibrateS);
		calibrateButton.setOnClickListener(this);

		saveButton = (Button) getView().findViewById(R.id.btSave);
		saveButton.setOnClickListener(this);

		enableCheckBox = (CheckBox) getView().findViewById(R.id.cbEnableAccS);
		enableCheckBox.setOnClickListener(this);
		
		sensitivitySeek = (SeekBar) getView().findViewById(R.id.sbSensitivity);
		// A maximum of 8 gives 9 steps, matching stored sensitivities 1–9.
		sensitivitySeek.setMax(8);
		TextView tvSeek = (TextView) getView().findViewById(R.id.tvSeek);

		tvSeek.setOnClickListener(this);

		horizontalRadio = (RadioButton) getView().findViewById(R.id.rbHori);
		verticalRadio = (RadioButton) getView().findViewById(R.id.rbVert);

		horizontalRadio.setOnClickListener(this);
		verticalRadio.setOnClickListener(this);

		infoText = (TextView) getView().findViewById(R.id.accInfoHead2);
		sensitivitySeek.setOnSeekBarChangeListener(new SensitivitySeekListener(this));
		// Must run after enableCheckBox and sensitivitySeek are looked up, because it writes to
		// both.
		loadSettings(horizontalRadio.isChecked() ? 'h' : 'v');
		final SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		// Starts at most one thread per view creation. onStop clears the flag so the next
		// onActivityCreated starts another one.
		if (!threadStarted) {
			threadStarted = true;
			new Thread(new AccelerometerThread(this)).start();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		infoText.setText((horizontalRadio.isChecked() ? horizontalRadio.getText().toString() : verticalRadio.getText().toString()) + " "
				+ getActivity().getResources().getString(R.string.settings));
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Saving on pause keeps the checkbox state when the user leaves the screen without
		// pressing save.
		saveSettings();
	}

	@Override
	public final void onStop() {
		threadStarted = false;
		super.onStop();

	}

	@Override
	public final void onDestroyView() {
		// Both were registered for this view: this page in onActivityCreated, the monitor by the
		// polling thread it started. The next view registers them again.
		final SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(this);
		sensorManager.unregisterListener(sensorMonitor);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// only handled here if it was not a help button
		if (!showHelpFor(v)) {
			// recalibrate
			if (v.equals(calibrateButton)) {
				// Calibrating also enables the feature and uses the latest sensor reading as the
				// baseline.
				enableCheckBox.setChecked(true);
				initialPos = currentPos;
				saveSettings();
				// Null until the polling thread makes the monitor, which then loads the saved values.
				if (sensorMonitor != null)
					sensorMonitor.registerSensors();
				Toast.makeText(activity, getResources().getString(R.string.sensor_calibrated), Toast.LENGTH_SHORT).show();
			}

			else if (v.equals(saveButton)) {
				saveSettings();
				activity.finish();
			} else if (v.equals(enableCheckBox)) {
				saveSettings();
				if (sensorMonitor != null)
					sensorMonitor.registerSensors();
			} else if (v.equals(horizontalRadio)) {
				// Switching position loads that position's stored checkbox and sensitivity into
				// the views.
				loadSettings('h');
			} else if (v.equals(verticalRadio)) {
				loadSettings('v');
			}
		}
		// The header is refreshed after every click, including help-button clicks.
		infoText.setText((horizontalRadio.isChecked() ? horizontalRadio.getText().toString() : verticalRadio.getText().toString()) + " "
				+ getActivity().getResources().getString(R.string.settings));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Keeps a copy of the latest reading for use by the calibrate button, as the framework may
		// reuse the event and its values for later readings.
		currentPos = event.values.clone();
	}

}
