/*
 * Runs ISService through ServiceRunner and checks when it holds the screen on, what it writes to
 * the system timeout and brightness settings, and how screen broadcasts reach it. Settings are
 * changed through CustomCtx or the "prefs" file, then ISService.configure is called where stored
 * rules change, and pass() runs before held() is read.
 */
package eu.fentarel.iscreen;

import static eu.fentarel.iscreen.ServiceRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class KeepOnServiceTest extends ServiceRunner {
	void keyguard(boolean locked) {
		// Sets restricted input mode on the shadow keyguard, which the service sees as a locked
		// screen.
		shadowOf((KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
	}

	int system(String name) throws Exception {
		// Without a default, getInt throws when the setting was never written, so a missing write
		// fails the test.
		return Settings.System.getInt(ctx.getContentResolver(), name);
	}

	@Test
	public void startedServiceHoldsScreenOnUntilPausedAndArmsRestart() throws Exception {
		ctx.setForceScreenAlwaysOn(true);
		ctx.setScreenTimeout(45000);
		service = start();
		assertTrue(held());
		assertEquals(45000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		ctx.setServicePaused(true);
		ISService.configure(ctx);
		// After pausing, configure and one pass release the hold; the restart alarm is read once
		// the main looper has run.
		pass();
		assertFalse(held());
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("ALARM_RESTART_SERVICE_DIED", false));
	}

	@Test
	public void keepOnDecisionFollowsRules() throws Exception {
		service = start();
		assertFalse("no rule", held());
		ctx.setForceScreenAlwaysOn(true);
		pass();
		assertTrue("always on", held());
		// A locked keyguard wins over always-on.
		keyguard(true);
		pass();
		assertFalse("keyguard", held());
		keyguard(false);
		ctx.setUseLightSensor(true);
		ctx.setLightSensorThreshold(10);
		ISService.configure(ctx);
		pass();
		assertFalse("dark", held());
		ctx.setUseLightSensor(false);
		ctx.setForceScreenAlwaysOn(false);
		ctx.getSharedPreferences("prefs", 0).edit().putBoolean("com.example.navcom.example.navaktiv", true).commit();
		inFront(ctx, "com.example.nav");
		ISService.configure(ctx);
		pass();
		assertTrue("app in front", held());
		// The charger option narrows the app rule. With no charger the app in front no longer
		// holds the screen, and with a charger it does again. With another app in front, the
		// charger alone does not hold it.
		ctx.setScreenOnPowerConnected(true);
		pass();
		assertFalse("charger option without charger", held());
		broadcast(ctx, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
		pass();
		assertTrue("charger", held());
		inFront(ctx, "com.example.other");
		pass();
		assertFalse("only together with other rules", held());
		// Periphery mode holds the screen on the charger without any app rule.
		ctx.setPeripheryScreenAlwaysOn(true);
		pass();
		assertTrue("periphery mode on charger", held());
		// Unplugging first leaves only the dock rules able to hold the screen in the steps below.
		broadcast(ctx, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		broadcast(ctx, new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
		pass();
		assertFalse("car dock without its option", held());
		ctx.setForceScreenAlwaysOnCarDocked(true);
		pass();
		assertTrue("car dock", held());
		broadcast(ctx, new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_DESK));
		pass();
		assertFalse("desk dock without its option", held());
		ctx.setForceScreenAlwaysOnDeskDocked(true);
		pass();
		assertTrue("desk dock", held());
		// All dock and charger rules are cleared so the position rule is checked alone: a stored
		// initial position of 0, 0, 0 with sensitivity 3 counts as in range here.
		ctx.setPeripheryScreenAlwaysOn(false);
		ctx.setForceScreenAlwaysOnDeskDocked(false);
		ctx.setForceScreenAlwaysOnCarDocked(false);
		ctx.setScreenOnPowerConnected(false);
		ctx.getSharedPreferences("prefs", 0).edit().putBoolean("accelerometerv", true).putFloat("initPos0v", 0).putFloat("initPos1v", 0)
				.putFloat("initPos2v", 0).putInt("sensitivityv", 3).commit();
		ISService.configure(ctx);
		pass();
		assertTrue("position in range", held());
		stop(service);
		service = null;
		assertFalse("service destroyed", held());
	}

	@Test
	public void foregroundAppTimeoutAndBrightnessAreWrittenAndUsersTimeoutRestored() throws Exception {
		// Per-app keys store a 120000 ms timeout and brightness 0.5 for com.example.video; 0.5 is
		// written as level 127 in manual mode.
		ctx.getSharedPreferences("prefs", 0).edit().putInt("com.example.videocom.example.videotimeout", 120000)
				.putFloat("com.example.videocom.example.videobrightness", 0.5f).commit();
		inFront(ctx, "com.example.video");
		service = start();
		assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(127, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		inFront(ctx, "com.example.other");
		pass();
		// When another app comes to the front or the service pauses, the timeout goes back to
		// 30000, the value the test expects as the user's own.
		assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		inFront(ctx, "com.example.video");
		pass();
		assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		ctx.setServicePaused(true);
		ISService.configure(ctx);
		pass();
		assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void screenBroadcastsReachService() throws Exception {
		ctx.setForceScreenAlwaysOn(true);
		service = start();
		assertTrue(held());
		shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		broadcast(ctx, new Intent(Intent.ACTION_SCREEN_OFF));
		// Screen off releases the hold at once and stores the current time, checked to within 1000
		// ms.
		assertFalse(held());
		assertEquals(System.currentTimeMillis(), ISService.getTimeout(), 1000);
		shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		broadcast(ctx, new Intent(Intent.ACTION_SCREEN_ON));
		waitAsleep();
		assertTrue(held());
	}
}
