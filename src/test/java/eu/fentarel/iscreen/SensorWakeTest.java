/*
 * Tests SensorMonitor, which turns accelerometer, light and proximity readings into lock and wake
 * decisions, both on its own and inside a running ISService. setUp resets shared statics and
 * registers shadow sensors so registerSensors finds them. It also turns wake-up on and sets the
 * light threshold to 10. send delivers one reading to every listener of a sensor. A wake counts as
 * done when the latest wake lock from ShadowPowerManager is held. Wakes are refused for about 2 s
 * after the screen-off time given to ISService.setTimeout, so tests either sleep past that or set
 * the time 3 s back.
 */
package eu.fentarel.iscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorWakeTest {
	private CustomCtx ctx;
	private SensorManager sm;
	private PowerManager pm;
	private Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
	private Sensor prox = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

	@Before
	public void setUp() throws Exception {
		ctx = ServiceRunner.reset();
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(light);
		shadowOf(sm).addSensor(prox);
		// Clears the light-triggered flag so a dark reading left from an earlier test cannot
		// complete a wake here.
		SensorMonitor.resetLightTriggered();
		ctx.setWakeUp(true);
		ctx.setLightSensorThreshold(10);
	}

	@After
	public void tearDown() {
		// ISService.sensorMonitor is static, so a monitor left by one test would otherwise be seen
		// by the next.
		ISService.sensorMonitor = null;
	}

	private void send(Sensor s, float... values) {
		// Builds one SensorEvent with the given values and hands it straight to every listener
		// registered on s.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(values).build(), s);
	}

	/** A monitor as the service makes it, with the screen gone off just now. */
	private PowerManager.WakeLock screenOff(SensorMonitor m) {
		m.registerSensors();
		shadowOf(pm).setIsInteractive(false);
		// Marks now as the screen-off moment and clears any light trigger set during registration;
		// the wake lock returned is the latest one created, which the checks below watch.
		ISService.setTimeout(System.currentTimeMillis());
		SensorMonitor.resetLightTriggered();
		return ShadowPowerManager.getLatestWakeLock();
	}

	@Test
	public void serviceWakesScreenAfterDarkThenLight() throws Exception {
		// The real service creates the wake lock tagged "wakeup"; the screen-off broadcast,
		// delivered by idling, starts the light wake logic.
		ServiceController<ISService> svc = Robolectric.buildService(ISService.class).create().startCommand(0, 1);
		try {
			PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
			assertEquals("wakeup", shadowOf(wake).getTag());
			shadowOf(pm).setIsInteractive(false);
			ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			shadowOf(Looper.getMainLooper()).idle();
			// A dark reading (5, at or below 10) followed by a bright one (50) is the wake
			// pattern; right after screen-off it is ignored.
			send(light, 5);
			send(light, 50);
			assertFalse(wake.isHeld());
			// After 2.1 s the same pattern wakes, which shows the roughly 2 s wait after
			// screen-off.
			Thread.sleep(2100);
			send(light, 5);
			send(light, 50);
			assertTrue(wake.isHeld());
		} finally {
			// Stopping in finally joins the worker thread even when an assertion fails.
			ServiceRunner.stop(svc.get());
		}
	}

	@Test
	public void positionRangeAndDeviation() {
		ctx.getSharedPreferences("prefs", 0).edit().putBoolean("accelerometerh", true).putFloat("initPos2h", 9f).putInt("sensitivityh", 4)
				.putBoolean("accelerometerv", true).putFloat("initPos0v", 9f).putInt("sensitivityv", 2).commit();
		SensorMonitor m = new SensorMonitor(ctx);
		m.registerSensors();
		send(acc, 0, 4, 9);
		assertTrue(m.isAccelerometerInRange());
		assertEquals(100, m.getDeviationPercent(), 0.01);
		send(acc, 0, 4.5f, 9);
		assertFalse(m.isAccelerometerInRange());
		assertEquals(100, m.getDeviationPercent(), 0.01);
		send(acc, 9, 1, 0);
		assertTrue(m.isAccelerometerInRange());
		assertEquals(50, m.getDeviationPercent(), 0.01);
		// registerSensors rereads the prefs: turning the vertical check off counts only after
		// calling it again, and then the last reading (9, 1, 0) is no longer in range.
		ctx.getSharedPreferences("prefs", 0).edit().putBoolean("accelerometerv", false).commit();
		m.registerSensors();
		assertFalse(m.isAccelerometerInRange());
	}

	@Test
	public void wakeArmingAndTiming() {
		SensorMonitor m = new SensorMonitor(ctx);
		PowerManager.WakeLock wake = screenOff(m);
		// Moves the screen-off moment 3 s back so the time gate is already open.
		ISService.setTimeout(System.currentTimeMillis() - 3000);
		// 20 and 60 are both above the threshold, so with no dark reading first nothing wakes.
		send(light, 20);
		send(light, 60);
		assertFalse(wake.isHeld());
		// 10 counts as dark because the threshold is inclusive, and 11 is bright enough to
		// complete the wake.
		send(light, 10);
		send(light, 11);
		assertTrue(wake.isHeld());
		wake.release();
		// A bright reading alone after release does not wake again: the earlier dark reading was
		// used up.
		send(light, 20);
		assertFalse(wake.isHeld());
		ctx.setWakeUp(false);
		send(light, 5);
		send(light, 50);
		assertFalse(wake.isHeld());
		ctx.setWakeUp(true);
		// With the light sensor off, proximity drives the wake: 0 then 5 wakes the screen.
		ctx.setUsingLightSensor(false);
		m.registerSensors();
		send(prox, 0);
		send(prox, 5);
		assertTrue(wake.isHeld());
		wake.release();
		// Once the screen is interactive, the same proximity pair does not wake.
		shadowOf(pm).setIsInteractive(true);
		send(prox, 0);
		send(prox, 5);
		assertFalse(wake.isHeld());
	}

	@Test
	public void wakeOnlyInSavedPosition() {
		// With only the horizontal position saved, a wake needs a dark-bright pair and then an
		// in-position accelerometer reading. After the first pair, an out-of-position reading and
		// then an in-position one do not wake. A new pair followed by an in-position reading does.
		ctx.setWakeUpOnlyInInitialPos(true);
		ctx.getSharedPreferences("prefs", 0).edit().putBoolean("accelerometerh", true).putFloat("initPos2h", 9f).commit();
		SensorMonitor m = new SensorMonitor(ctx);
		PowerManager.WakeLock wake = screenOff(m);
		ISService.setTimeout(System.currentTimeMillis() - 3000);
		send(light, 5);
		send(light, 50);
		assertFalse(wake.isHeld());
		send(acc, 9, 0, 0);
		assertFalse(wake.isHeld());
		send(acc, 0, 0, 9);
		assertFalse(wake.isHeld());
		send(light, 5);
		send(light, 50);
		send(acc, 0, 0, 9);
		assertTrue(wake.isHeld());
	}

	@Test
	public void shouldLockScreenInBothModes() {
		KeyguardManager keyguard = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
		SensorMonitor m = new SensorMonitor(ctx);
		ctx.setUseLightSensor(true);
		m.registerSensors();
		// In light mode a lock is asked for at or below the threshold: 10 gives true and 11 gives
		// false.
		send(light, 10);
		assertTrue(m.shouldLockScreen());
		send(light, 11);
		assertFalse(m.shouldLockScreen());
		ctx.setUsingLightSensor(false);
		ctx.setScreenOffImmediately(true);
		m.registerSensors();
		// In proximity mode with screenOffImmediately, a reading of 0 asks for a lock and 1 does
		// not.
		send(prox, 1);
		assertFalse(m.shouldLockScreen());
		send(prox, 0);
		assertTrue(m.shouldLockScreen());
		// shouldLockScreen only decides until device admin is active; after that the same call
		// also locks the keyguard.
		assertFalse(keyguard.isKeyguardLocked());
		shadowOf((DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(ctx, DeviceAdmin.class));
		assertTrue(m.shouldLockScreen());
		assertTrue(keyguard.isKeyguardLocked());
		// With setUseLightSensor off no lock is asked for, even after setUsingLightSensor is
		// switched back on.
		ctx.setUseLightSensor(false);
		assertFalse(m.shouldLockScreen());
		ctx.setUsingLightSensor(true);
		assertFalse(m.shouldLockScreen());
	}
}
