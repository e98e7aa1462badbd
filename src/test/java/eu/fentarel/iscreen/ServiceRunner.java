/*
 * Base class and static helpers for tests that run ISService. reset puts back statics of
 * ISService, ForegroundProcessChecker, OverlayManager, ScreenBrightnessActivity and
 * ScreenTimeoutSettings, the private ones by reflection. It also restores a 30000 ms timeout and
 * brightness mode 1. start and pass drive the service's own worker thread: the check interval is
 * set so high that the worker does not wake on its own during a test, and each pass interrupts its
 * sleep to run it once. waitAsleep blocks until the worker is back asleep in ISService.run. stop
 * ends the service and joins the worker.
 */
package eu.fentarel.iscreen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Runs ISService's own worker thread one pass at a time and resets the statics tests share. */
abstract class ServiceRunner {
	/**
	 * Filled per test; subclasses keep the started service in service so tearDown can stop it.
	 */
	CustomCtx ctx;
	ISService service;

	@Before
	public void setUp() throws Exception {
		ctx = reset();
	}

	@After
	public void tearDown() throws Exception {
		// stop returns at once on null, so tests that never start the service pass through
		// untouched.
		stop(service);
	}

	/**
	 * Rises by one on every inFront call, so each app reported later has a strictly later
	 * last-used time: the first call gives now + 1, the next now + 2.
	 */
	static long lastUsed = 1;

	/**
	 * Reads a possibly private static field; the null receiver works only because the field is
	 * static. set below does the same for writing.
	 */
	static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static CustomCtx reset() throws Exception {
		// Every static a test may change is put back here, so tests do not depend on the order
		// they run in.
		ISService.sensorMonitor = null;
		set(ISService.class, "dockMode", 0);
		set(ISService.class, "dockAllowed", false);
		set(ScreenTimeoutSettings.class, "context", null);
		ForegroundProcessChecker.foregroundTimeout = -1;
		ForegroundProcessChecker.foregroundBrightness = -1;
		ForegroundProcessChecker.packageInstallerForeground = false;
		set(OverlayManager.class, "overlayAttached", false);
		OverlayManager.overlay = null;
		OverlayManager.windowManager = null;
		set(ScreenBrightnessActivity.class, "lastChangeTime", 0L);
		CustomCtx ctx = (CustomCtx) RuntimeEnvironment.getApplication();
		// The system setting and the app's own stored timeout both start at 30000 ms, so they
		// agree.
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		ctx.setScreenTimeout(30000);
		return ctx;
	}

	/** Starts the service as the app does and waits until its first pass is over. */
	static ISService start() throws Exception {
		set(ISService.class, "checkInterval", Integer.MAX_VALUE);
		// Zeroing nextCheckTime makes the foreground check due on the coming pass; pass does the
		// same before each later pass.
		ForegroundProcessChecker.nextCheckTime = 0;
		ISService service = Robolectric.buildService(ISService.class).create().startCommand(0, 1).get();
		waitAsleep();
		return service;
	}

	/** Wakes the worker for one more pass and waits until it sleeps again. */
	static void pass() throws Exception {
		ForegroundProcessChecker.nextCheckTime = 0;
		set(ScreenBrightnessActivity.class, "lastChangeTime", 0L);
		((Thread) get(ISService.class, "workerThread")).interrupt();
		waitAsleep();
	}

	/**
	 * Polls up to 1000 times with 5 ms sleeps, about 5 s. It returns only once the worker's
	 * interrupt flag is clear and it sleeps in run again, so the sleep before the interrupt is not
	 * mistaken for the one after the pass.
	 */
	static void waitAsleep() throws Exception {
		Thread t = (Thread) get(ISService.class, "workerThread");
		for (int i = 0; i < 1000; i++) {
			if (!t.isInterrupted() && sleepingInRun(t))
				return;
			Thread.sleep(5);
		}
		fail("worker did not finish its pass");
	}

	/**
	 * The worker counts as asleep in run when it is TIMED_WAITING and the first stack frame
	 * outside java.lang.Thread classes is ISService.run; a timed wait inside any other method does
	 * not count.
	 */
	private static boolean sleepingInRun(Thread t) {
		if (t.getState() != Thread.State.TIMED_WAITING)
			return false;
		for (StackTraceElement e : t.getStackTrace()) {
			if (!e.getClassName().startsWith("java.lang.Thread"))
				return e.getClassName().equals(ISService.class.getName()) && e.getMethodName().equals("run");
		}
		return false;
	}

	static void broadcast(Context ctx, Intent intent) {
		ctx.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void stop(ISService service) throws Exception {
		if (service == null)
			return;
		// onDestroy comes first, then the interrupt wakes the worker and join waits up to 5 s for
		// it to end before the next test resets the statics.
		service.onDestroy();
		Thread t = (Thread) get(ISService.class, "workerThread");
		t.interrupt();
		t.join(5000);
	}

	static boolean held() throws Exception {
		return ((android.os.PowerManager.WakeLock) get(ISService.class, "wakeLock")).isHeld();
	}

	/** Installs an app and lets usage stats (with the access granted) report it in front. */
	static void inFront(CustomCtx ctx, String pkg) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		// Installing the package gives the package manager an entry for it.
		shadowOf(ctx.getPackageManager()).installPackage(info);
		// Usage stats are readable only with GET_USAGE_STATS allowed for this app's uid, so the
		// mode is granted on every call.
		shadowOf((android.app.AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
				ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0).uid, ctx.getPackageName(),
				android.app.AppOpsManager.MODE_ALLOWED);
		long now = System.currentTimeMillis();
		// Adds a daily usage entry whose last-used time is later than any entry added before it.
		shadowOf((UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
				UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
						.setPackageName(pkg).setFirstTimeStamp(now).setLastTimeStamp(now)
						.setLastTimeUsed(now + lastUsed++).build());
	}
}
