/*
 * Tests the light and proximity sensor page, reached from the main screen's seventh row and also
 * opened directly as a widget would open it. Fake sensors are added to the shadow SensorManager,
 * and light readings are sent one event at a time. Paid options are clicked first without premium,
 * where they show an upgrade dialog and stay off, and then with premium. Static monitor, fragment
 * and premium state are reset around each test so none of it leaks into the next.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import billing.sku.BillingManager;
import eu.fentarel.iscreen.CustomCtx;
import eu.fentarel.iscreen.FragmentContainerActivity;
import eu.fentarel.iscreen.ISService;
import eu.fentarel.iscreen.ProjectIntelliScreenActivity;
import eu.fentarel.iscreen.SensorMonitor;
import eu.pyrobytestudio.intelliscreen.full.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LightSensorPageTest {
	private CustomCtx ctx;
	private SensorManager sm;
	private ProjectIntelliScreenActivity main;
	private final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);

	@Before
	public void setUp() {
		ctx = (CustomCtx) RuntimeEnvironment.getApplication();
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// Added in every test, so the page's monitor has an accelerometer to listen to.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Cleared before the test so a check of ISService.sensorMonitor sees only what this test
		// made.
		ISService.sensorMonitor = null;
	}

	@After
	public void tearDown() {
		// Premium is static state set by paidBoxes, so it is switched off again here.
		BillingManager.getInstance().setPremium(false);
		ISService.sensorMonitor = null;
		ProjectIntelliScreenActivity.currentFragment = null;
	}

	private ActivityController<FragmentContainerActivity> openPage() {
		// The main activity is built once and reused, so a second openPage taps the same row
		// again.
		if (main == null)
			main = Robolectric.buildActivity(ProjectIntelliScreenActivity.class).setup().get();
		main.findViewById(R.id.row7).performClick();
		// The container is built without the row's intent; page() reads the fragment from the
		// static currentFragment.
		return Robolectric.buildActivity(FragmentContainerActivity.class).setup();
	}

	private void light(float level) {
		// A new event carrying a single value, the light level.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {level}).build());
	}

	private static LightsensorActivity page() {
		return (LightsensorActivity) ProjectIntelliScreenActivity.currentFragment;
	}

	/** Clicks each box unpaid and paid; unpaid leaves it unchecked behind the upgrade dialog. */
	private static void paidBoxes(int... ids) {
		for (int id : ids) {
			CheckBox box = (CheckBox) page().getView().findViewById(id);
			// Counting shown dialogs before the click proves the unpaid click added exactly one.
			int shown = ShadowDialog.getShownDialogs().size();
			box.performClick();
			assertFalse(box.isChecked());
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		}
		// Premium stays on from here until tearDown.
		BillingManager.getInstance().setPremium(true);
		for (int id : ids) {
			CheckBox box = (CheckBox) page().getView().findViewById(id);
			box.performClick();
			assertTrue(box.isChecked());
		}
	}

	@Test
	public void lightModeFromRow() throws Exception {
		shadowOf(sm).addSensor(light);
		ctx.setUseLightSensor(true);
		ActivityController<FragmentContainerActivity> c = openPage();
		// With no reading yet, calibrating shows one dialog and the enable box stays off.
		page().getView().findViewById(R.id.btCalibrateLightSensor).performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(page().enableBox.isChecked());
		paidBoxes(R.id.lightEnableS, R.id.cbWakeUp);
		page().getView().findViewById(R.id.cbWakeUpOnlyInInitialPos).performClick();
		// Destroying the page stores the three chosen options.
		c.pause().stop().destroy();
		assertTrue(ctx.getUseLightSensor());
		assertTrue(ctx.getWakeUp());
		assertTrue(ctx.getWakeUpOnlyInInitialPos());

		c = openPage();
		light(40);
		page().getView().findViewById(R.id.btCalibrateLightSensor).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming calibration at level 40 stores 41 as the threshold, one above the reading.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(41, ctx.getLightSensorThreshold());
		assertEquals(View.VISIBLE, page().lightStatusView.getVisibility());
		// At 40, one below the stored 41, the text reads lightGoesOff. At 50 it reads
		// lightStaysOn, and the status view's value follows each reading.
		AccelerometerPageTest.settle(page().lightTextView);
		assertEquals(40, page().lightStatusView.value, 0);
		assertEquals(ctx.getString(R.string.lightGoesOff), page().lightTextView.getText().toString());
		light(50);
		AccelerometerPageTest.settle(page().lightTextView);
		assertEquals(50, page().lightStatusView.value, 0);
		assertEquals(ctx.getString(R.string.lightStaysOn), page().lightTextView.getText().toString());
		c.pause().stop().destroy();
	}

	@Test
	public void widgetOpenedPageStopsTheMonitorItMade() {
		shadowOf(sm).addSensor(light);
		ActivityController<FragmentContainerActivity> c = Robolectric.buildActivity(FragmentContainerActivity.class,
				new Intent(ctx, FragmentContainerActivity.class).putExtra("targetFragment", "LightsensorActivity")).setup();
		// Opened by the targetFragment extra, the fragment is found through the container's
		// fragment manager rather than through currentFragment.
		SensorMonitor own = ((LightsensorActivity) c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container_layout)).sensorMonitor;
		assertTrue(shadowOf(sm).hasListener(own));
		c.pause().stop().destroy();
		// Destroying the page removes only its own monitor; the service's static monitor stays
		// registered.
		assertFalse(shadowOf(sm).hasListener(own));
		assertTrue(shadowOf(sm).hasListener(ISService.sensorMonitor));
	}

	@Test
	public void proximityModeFromRow() throws Exception {
		// Proximity is chosen before opening, with the proximity feature and sensor present; the
		// page then opens with the proximity radio checked.
		ctx.setUsingLightSensor(false);
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		ActivityController<FragmentContainerActivity> c = openPage();
		assertTrue(((CompoundButton) page().getView().findViewById(R.id.rbUseProximity)).isChecked());
		paidBoxes(R.id.cbEnableS, R.id.cbWakeUp);
		page().getView().findViewById(R.id.cbScreenOff).performClick();
		// With no admin active, the screen-off box asks for device admin rights through
		// ACTION_ADD_DEVICE_ADMIN.
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(c.get()).getNextStartedActivity().getAction());
		page().getView().findViewById(R.id.rbUseLightSensor).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ctx.getUseLightSensor());
		// Switching to the light sensor stores that choice, and the screen-off option is stored as
		// on even though the admin request was never answered.
		assertTrue(ctx.getScreenOffImmediately());
		assertTrue(ctx.getUsingLightSensor());
		// After the switch, the light status view is part of the page.
		assertTrue(c.get().findViewById(R.id.lightStatus) != null);
		c.pause().stop().destroy();
	}
}
