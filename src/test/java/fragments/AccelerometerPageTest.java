/*
 * Exercises the accelerometer calibration page opened from the main screen's first row, feeding
 * fake readings through the shadow SensorManager. The page keeps separate horizontal and vertical
 * settings in the "prefs" file, with keys ending in h or v. The test checks calibration,
 * sensitivity and the status text for each mode. The status text is set from a polling thread, so
 * settle() waits for it. Listener registration is checked across pause, resume and destroy.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.fentarel.iscreen.FragmentContainerActivity;
import eu.fentarel.iscreen.ISService;
import eu.fentarel.iscreen.ProjectIntelliScreenActivity;
import eu.pyrobytestudio.intelliscreen.full.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerPageTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/**
	 * One event object with a three-value array, refilled by send() for each reading instead of
	 * being built anew.
	 */
	private final SensorEvent event = SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[3]).build();

	/** Sends a reading in one reused event, as the framework does. */
	private void send(float x, float y, float z) {
		// Overwrites x, y and z in place, so a listener that kept the event or its array sees the
		// new values too.
		System.arraycopy(new float[] {x, y, z}, 0, event.values, 0, 3);
		shadowOf(sm).sendSensorEventToListeners(event);
	}

	/** Clears the text and runs what the page's polling thread posts until it is set again. */
	static void settle(TextView status) throws InterruptedException {
		// Clearing first means only a fresh post can make the text non-empty. The loop gives up
		// after 200 rounds of 25 ms, about five seconds, and then returns without failing, leaving
		// the next assertion to catch a missing update.
		status.setText("");
		for (int i = 0; i < 200 && status.getText().length() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void tearDown() {
		// These statics outlive a test, so they are reset for the next one.
		ISService.sensorMonitor = null;
		ProjectIntelliScreenActivity.currentFragment = null;
	}

	@Test
	public void calibrateSensitivityRadioAndStatusFromMainRow() throws Exception {
		shadowOf(sm).addSensor(acc);
		SharedPreferences prefs = app.getSharedPreferences("prefs", 0);
		// A stored vertical sensitivity of 7, checked later when the vertical radio shows progress
		// 6.
		prefs.edit().putInt("sensitivityv", 7).commit();
		ProjectIntelliScreenActivity main = Robolectric.buildActivity(ProjectIntelliScreenActivity.class).setup().get();
		main.findViewById(R.id.row1).performClick();
		// One second of main-looper time lets the row's posted work run, including the page start,
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FragmentContainerActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<FragmentContainerActivity> c = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup();
		// The page object is taken from the static currentFragment rather than from the
		// container's fragment manager.
		AccelerometerActivity page = (AccelerometerActivity) ProjectIntelliScreenActivity.currentFragment;
		settle(page.statusText);

		send(1f, 2f, 9f);
		page.getView().findViewById(R.id.btCalibrateS).performClick();
		assertTrue(prefs.getBoolean("accelerometerh", false));
		// Calibration in horizontal mode keeps the z reading, 9, as initPos2h.
		assertEquals(9f, prefs.getFloat("initPos2h", 0), 0);
		settle(page.statusText);
		assertEquals("In range (0.0 %)", page.statusText.getText().toString());

		send(1f, 3f, 9f);
		SeekBar bar = page.sensitivitySeek;
		bar.setProgress(3);
		// setProgress reports a change not made by the user, so the listener is also called
		// directly with fromUser true.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
		// Bar progress 3 is stored as 4, one above the bar position.
		assertEquals(4, prefs.getInt("sensitivityh", 0));
		settle(page.statusText);
		assertEquals("In range (25.0 %)", page.statusText.getText().toString());

		page.getView().findViewById(R.id.rbVert).performClick();
		// Switching to vertical loads that mode's own values: the stored 7 shows as progress 6,
		// and the enable box is unchecked.
		assertEquals(6, bar.getProgress());
		assertFalse(((CheckBox) page.getView().findViewById(R.id.cbEnableAccS)).isChecked());
		send(9f, 0f, 1f);
		page.getView().findViewById(R.id.btCalibrateS).performClick();
		assertTrue(prefs.getBoolean("accelerometerv", false));
		// In vertical mode the x reading, 9, is kept as initPos0v; the next reading, -9 on x, is
		// reported out of range.
		assertEquals(9f, prefs.getFloat("initPos0v", 0), 0);
		send(-9f, 0f, 0f);
		settle(page.statusText);
		assertEquals("Out of range", page.statusText.getText().toString());
		// Pausing and resuming does not recalibrate: the vertical start position stays 9.
		c.pause().resume();
		assertEquals(9f, prefs.getFloat("initPos0v", 0), 0);
		page.getView().findViewById(R.id.rbHori).performClick();
		// Back in horizontal mode, both the page and its own monitor are registered as sensor
		// listeners. Destroying the activity unregisters both and leaves the horizontal start
		// position as it was.
		assertTrue(shadowOf(sm).hasListener(page) && shadowOf(sm).hasListener(page.sensorMonitor));
		c.pause().stop().destroy();
		assertEquals(9f, prefs.getFloat("initPos2h", 0), 0);
		assertFalse(shadowOf(sm).hasListener(page) || shadowOf(sm).hasListener(page.sensorMonitor));
	}
}
