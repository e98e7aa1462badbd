/*
 * Checks ScreenBrightnessActivity.setBrightness under Robolectric. A value from 0 to 1 switches
 * the system to manual mode and writes it scaled to 0..255; a helper activity then applies it to
 * its window and finishes. -1 returns to automatic mode. Quick repeats are dropped unless the
 * third argument is true.
 */
package eu.fentarel.iscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrightnessTest {
	final CustomCtx ctx = (CustomCtx) RuntimeEnvironment.getApplication();
	final ContentResolver res = ctx.getContentResolver();

	@Before
	public void automaticModeAndNoEarlierChange() throws Exception {
		// The two private static fields keep their values between tests in one run, so they are
		// reset through reflection to 0 and false before each test.
		for (String name : new String[] {"lastChangeTime", "brightnessApplied"}) {
			Field f = ScreenBrightnessActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("lastChangeTime") ? (Object) 0L : (Object) false);
		}
		// Starting in automatic mode at level 200 makes each write visible as a change in both
		// settings.
		Settings.System.putInt(res, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		Settings.System.putInt(res, Settings.System.SCREEN_BRIGHTNESS, 200);
	}

	private int mode() {
		return Settings.System.getInt(res, Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
	}

	private int level() {
		return Settings.System.getInt(res, Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	private Intent helperStart() {
		return shadowOf(ctx).getNextStartedActivity();
	}

	@Test
	public void manualBrightnessIsWrittenAndAppliedByTheHelper() {
		ScreenBrightnessActivity.setBrightness(0.5f, ctx, false);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, mode());
		// 0.5 × 255 = 127.5, stored as 127.
		assertEquals(127, level());
		ScreenBrightnessActivity helper = Robolectric.buildActivity(ScreenBrightnessActivity.class, helperStart()).setup().get();
		assertEquals(0.5f, helper.getWindow().getAttributes().screenBrightness, 0f);
		// After 5 ms of main-looper time the helper has finished itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		assertTrue(helper.isFinishing());
	}

	@Test
	public void repeatsAreThrottledAndAutomaticWaitsForAManualValue() {
		// With automatic mode already set and no manual value applied yet, -1 starts no helper
		// even with true.
		ScreenBrightnessActivity.setBrightness(-1f, ctx, true);
		assertNull(helperStart());
		ScreenBrightnessActivity.setBrightness(0f, ctx, false);
		// 0 is written as 1, not 0.
		assertEquals(1, level());
		helperStart();
		// Right after the 0 write, a call with false is throttled: the level stays 1 and no helper
		// starts.
		ScreenBrightnessActivity.setBrightness(0.8f, ctx, false);
		assertEquals(1, level());
		assertNull(helperStart());
		ScreenBrightnessActivity.setBrightness(0.8f, ctx, true);
		// With true the same value passes: 0.8 × 255 = 204.
		assertEquals(204, level());
		assertEquals(0.8f, helperStart().getFloatExtra("brightness_value", 0), 0f);
		ScreenBrightnessActivity.setBrightness(-1f, ctx, true);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, mode());
		assertEquals(-1f, helperStart().getFloatExtra("brightness_value", 0), 0f);
		// Repeating -1 once automatic mode is applied starts nothing, even with true.
		ScreenBrightnessActivity.setBrightness(-1f, ctx, true);
		assertNull(helperStart());
	}
}
