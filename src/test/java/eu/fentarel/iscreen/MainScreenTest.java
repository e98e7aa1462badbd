/*
 * Tests ProjectIntelliScreenActivity under Robolectric: its seven status texts from stored
 * settings, the quick setup on first start, the rating question counted through "bewertungsCount",
 * starting ISService, and the usage-access hint. It also checks how each row opens its page, in
 * FragmentContainerActivity or, on large screens, in the detail pane. Tests not about the start
 * dialogs first store a count of 6, so neither quick setup nor the rating question gets in the
 * way.
 */
package eu.fentarel.iscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.TableRow;
import android.widget.TextView;

import eu.pyrobytestudio.intelliscreen.full.R;

import fragments.AccelerometerActivity;
import fragments.AppListFragment;
import fragments.ExtendedSettingsFragment;
import fragments.LightsensorActivity;
import fragments.NotificationActivity;
import fragments.PeripherieFragment;
import fragments.ScreenTimeoutActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Listed in the order of the rows, status1 to status7, so index i pairs a row with the
	 * fragment class it must open.
	 */
	private static final Class<?>[] PAGES = {AccelerometerActivity.class, AppListFragment.class,
			ScreenTimeoutActivity.class, ExtendedSettingsFragment.class, PeripherieFragment.class,
			NotificationActivity.class, LightsensorActivity.class};

	private final CustomCtx ctx = (CustomCtx) RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);

	private ProjectIntelliScreenActivity start() {
		return Robolectric.buildActivity(ProjectIntelliScreenActivity.class).setup().get();
	}

	private static String text(ProjectIntelliScreenActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void statusTextsFollowStoredSettings() {
		ctx.setScreenTimeout(45500);
		ctx.setStartServiceOnBoot(true);
		ctx.setForceScreenAlwaysOnDeskDocked(true);
		ctx.setScreenOnPowerConnected(true);
		ctx.setPermaHudActive(true);
		ctx.setShowNotifOnAppInstall(true);
		ctx.setUseLightSensor(true);
		// One key made of the package name plus "aktiv" makes the count of apps with own settings
		// 1.
		prefs.edit().putBoolean("accelerometerv", true).putBoolean(ctx.getPackageName() + "aktiv", true).commit();
		ProjectIntelliScreenActivity activity = start();
		assertEquals("Position active", text(activity, R.id.status1));
		assertEquals("1 apps with own settings", text(activity, R.id.status2));
		// 45500 ms is shown as whole seconds: "45 seconds".
		assertEquals("45 seconds", text(activity, R.id.status3));
		assertEquals("Starts on boot", text(activity, R.id.status4));
		// Desk dock and power connected make two peripheral rules; start on boot is shown in its
		// own row.
		assertEquals("2 peripheral rules on", text(activity, R.id.status5));
		assertEquals("overlay on, filter off, new app notice on", text(activity, R.id.status6));
		assertEquals("Light sensor on, Wake up off", text(activity, R.id.status7));
	}

	@Test
	public void firstStartOpensQuickSetupAndFifthAsksForRating() {
		ProjectIntelliScreenActivity activity = start();
		// With no count stored, the start opens quick setup and raises the count from the default
		// 1 to 2.
		assertEquals(QuickSetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Position inactive", text(activity, R.id.status1));
		assertEquals("overlay off, filter off, new app notice off", text(activity, R.id.status6));
		assertEquals(2, prefs.getInt("bewertungsCount", 1));

		// At a count of 5 the start shows the rating question instead of quick setup. Its positive
		// button opens the market: page for this package, and the count becomes 6.
		prefs.edit().putInt("bewertungsCount", 5).commit();
		activity = start();
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.bewerten), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + ctx.getPackageName(), store.getDataString());
		assertEquals(6, prefs.getInt("bewertungsCount", 1));

		// At 6 no new dialog is made: the latest dialog is still the earlier one, and the count
		// stays 6.
		start();
		assertEquals(6, prefs.getInt("bewertungsCount", 1));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void resumeStartsTheServiceOnlyWhenNotRunning() {
		// A null sensorMonitor on ISService makes the start launch the service, and sensorMonitor
		// is no longer null afterwards.
		ISService.sensorMonitor = null;
		start();
		assertEquals(ISService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
		assertTrue(ISService.sensorMonitor != null);

		// When the activity manager lists ISService as running, no service start is recorded.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(ctx, ISService.class);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		start();
		assertNull(shadowOf(ctx).getNextStartedService());
	}

	@Test
	public void missingUsageAccessShowsHintAndOpensItsSettings() {
		// Usage stats access set to ignored makes the start show a toast and open the usage access
		// settings.
		shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, ctx.getApplicationInfo().uid, ctx.getPackageName(), AppOpsManager.MODE_IGNORED);
		prefs.edit().putInt("bewertungsCount", 6).commit();
		ProjectIntelliScreenActivity activity = start();
		assertEquals(ctx.getString(R.string.permissionUsageStat), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void eachRowSlidesAndOpensItsPage() {
		prefs.edit().putInt("bewertungsCount", 6).commit();
		ProjectIntelliScreenActivity activity = start();
		TableRow[] rows = {activity.accelerometerRow, activity.appListRow, activity.screenTimeoutRow,
				activity.extendedSettingsRow, activity.peripherieRow, activity.notificationRow, activity.lightSensorRow};
		for (int i = 0; i < rows.length; i++) {
			rows[i].performClick();
			// One second of main-looper time lets the slide finish before the container intent is
			// read; each page is taken down again so the next row starts clean.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent container = shadowOf(activity).getNextStartedActivity();
			assertEquals(FragmentContainerActivity.class.getName(), container.getComponent().getClassName());
			ActivityController<FragmentContainerActivity> page = Robolectric.buildActivity(FragmentContainerActivity.class, container).setup();
			Fragment shown = page.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container_layout);
			assertSame(PAGES[i], shown.getClass());
			page.pause().stop().destroy();
		}

		// With frames paused the first slide cannot end, so the second tap, 50 ms later, is
		// ignored and only the screen timeout page opens.
		ShadowChoreographer.setPaused(true); // frames follow the clock, so the slide is still running
		activity.screenTimeoutRow.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		activity.lightSensorRow.performClick();
		ShadowChoreographer.setPaused(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertSame(ScreenTimeoutActivity.class, page.getSupportFragmentManager().findFragmentById(R.id.fragment_container_layout).getClass());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenReplacesTheDetailPaneAndHighlightsTheRow() {
		prefs.edit().putInt("bewertungsCount", 6).commit();
		ProjectIntelliScreenActivity activity = start();
		assertSame(AccelerometerActivity.class, detail(activity).getClass());
		activity.screenTimeoutRow.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(ScreenTimeoutActivity.class, detail(activity).getClass());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1f, activity.screenTimeoutRow.getAlpha(), 0f);
		assertEquals(0.5f, activity.accelerometerRow.getAlpha(), 0f);
		activity.refresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(LightsensorActivity.class, detail(activity).getClass());
	}

	/**
	 * The fragment currently in the large layout's detail container.
	 */
	private static Fragment detail(ProjectIntelliScreenActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container);
	}
}
