/*
 * Tests the screen-off widget and its configuration activity. configure opens
 * ScreenOffWidgetConfigActivity for a widget id the way a launcher does; the activity asks for
 * device-admin rights at once. turn scrolls the icon wheel with synthetic touch events. With
 * premium on, the first test saves icon 2, checks the stored pref, widget image and activity
 * result, taps the icon to lock, then disables the provider to drop admin. Without premium, the
 * second test shows that a paid icon leads to the upgrade dialog, a free icon leads back to the
 * admin request, and the lock broadcast does nothing without admin.
 */
package eu.fentarel.iscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import billing.sku.BillingManager;
import eu.pyrobytestudio.intelliscreen.full.R;
import kankan.wheel.demo.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffWidgetTest {
	final Context ctx = RuntimeEnvironment.getApplication();
	final DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
	final ComponentName admin = new ComponentName(ctx, DeviceAdmin.class);
	final KeyguardManager keyguard = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
	/**
	 * The shadow wraps the app's own AppWidgetManager, so widgets created through it are the ones
	 * the providers and the config activity update.
	 */
	final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));

	@After
	public void unpaid() {
		// BillingManager is a shared singleton, so premium is switched off after every test to
		// keep the next one unpaid.
		BillingManager.getInstance().setPremium(false);
	}

	ScreenOffWidgetConfigActivity configure(int widgetId) {
		// ACTION_APPWIDGET_CONFIGURE with EXTRA_APPWIDGET_ID is what a launcher sends; the
		// activity reads the id from it and hands it back in its result.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(ScreenOffWidgetConfigActivity.class, intent).setup().get();
	}

	/** Drags the wheel up by the given number of items, as a finger does. */
	static void turn(Activity activity, int items) {
		WheelView wheel = (WheelView) activity.findViewById(R.id.lockIcons);
		// step is a third of the wheel's height, at least 1 so an unmeasured wheel still moves.
		// For a height of 300, step is 100 and turn(activity, 2) drags from y 500 to y 300; a
		// negative count drags down.
		float step = Math.max(1, wheel.getHeight() / 3);
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP at the same x and the same timestamp form one straight vertical drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 - items * step, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500 - items * step, 0));
	}

	@Test
	public void configuredWidgetLocksScreenAndLastRemovalGivesUpAdmin() {
		BillingManager.getInstance().setPremium(true);
		int id = widgets.createWidget(WidgetProviderScreenOff.class, R.layout.widget_layout_screen_off);
		ScreenOffWidgetConfigActivity config = configure(id);
		// Building the config page already started the device-admin request; after checking it
		// names DeviceAdmin, the shadow grants admin as if the user had accepted.
		Intent ask = shadowOf(config).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		shadowOf(dpm).setActiveAdmin(admin);

		turn(config, 2);
		config.findViewById(R.id.socSave).performClick();
		// The wheel position is stored under "icon_id" plus the widget id, so each widget keeps
		// its own icon.
		assertEquals(2, ctx.getSharedPreferences("prefs", 0).getInt("icon_id" + id, 0));
		ImageView icon = (ImageView) widgets.getViewFor(id);
		// Position 2 gives the widget view the off_icon_1_c drawable after saving.
		assertEquals(R.drawable.off_icon_1_c, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// RESULT_OK with the widget id in the result intent is what tells a launcher to keep a
		// configured widget.
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(config.isFinishing());

		// The click is handled through the main looper, so idling lets the lock happen before the
		// keyguard is checked.
		icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(keyguard.isKeyguardLocked());

		// ACTION_APPWIDGET_DISABLED is sent when the last widget of this provider goes away;
		// handling it must deactivate the admin.
		new WidgetProviderScreenOff().onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertFalse(dpm.isAdminActive(admin));
	}

	@Test
	public void paidIconNeedsUpgradeAndTapWithoutAdminOnlyLogs() {
		ScreenOffWidgetConfigActivity config = configure(7);
		// Discards the admin request that configuring always starts, so the next started activity
		// read below comes from the save click.
		shadowOf(config).getNextStartedActivity();
		View hint = config.findViewById(R.id.socProHint);
		// Position 1 is a paid icon: without premium both the pro hint and upgradeText become
		// visible.
		turn(config, 1);
		assertTrue(hint.getVisibility() == View.VISIBLE && config.upgradeText.getVisibility() == View.VISIBLE);
		config.findViewById(R.id.socSave).performClick();
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(upgrade.isShowing());
		// Accepting the upgrade dialog opens ManageInAppActivity; no icon is stored for widget 7
		// and the page stays open.
		upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ManageInAppActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ctx.getSharedPreferences("prefs", 0).contains("icon_id7") || config.isFinishing());

		// Turning one item back returns to position 0, which needs no upgrade, so the hint hides.
		// Because admin was never granted, saving asks for it again and the page stays open.
		turn(config, -1);
		assertEquals(View.GONE, hint.getVisibility());
		config.findViewById(R.id.socSave).performClick();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(config).getNextStartedActivity().getAction());
		assertFalse(config.isFinishing());

		// Without an active admin, this broadcast must leave the keyguard unlocked.
		new ScreenOffReceiver().onReceive(ctx, new Intent("Screen_Off_Intent"));
		assertFalse(keyguard.isKeyguardLocked());
	}
}
