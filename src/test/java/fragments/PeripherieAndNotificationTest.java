/*
 * Tests the peripherals page (row 5) and the notification page (row 6), both opened from the main
 * screen. On the peripherals page, options are stored when the page pauses or when save is
 * pressed, and a master box controls the power and dock boxes. On the notification page, each
 * option is stored at once and the master box follows its sub-options. Paid options show an
 * upgrade dialog and revert until premium is set; tearDown turns premium off again.
 */
package fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import billing.sku.BillingManager;
import eu.fentarel.iscreen.ColorPickerDialog;
import eu.fentarel.iscreen.CustomCtx;
import eu.fentarel.iscreen.FragmentContainerActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PeripherieAndNotificationTest {
	CustomCtx ctx = (CustomCtx) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		BillingManager.getInstance().setPremium(false);
	}

	/** Taps the row on the main screen and opens the page it leads to. */
	ActivityController<FragmentContainerActivity> open(int row) {
		ProjectIntelliScreenActivity main = Robolectric.buildActivity(ProjectIntelliScreenActivity.class).setup().get();
		main.findViewById(row).performClick();
		// One second of main-looper time lets the row click post its page start; the next started
		// intent is taken to be that page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(FragmentContainerActivity.class, next).setup();
	}

	CheckBox box(ActivityController<FragmentContainerActivity> page, int id) {
		return (CheckBox) page.get().findViewById(id);
	}

	@Test
	public void peripheralsStoredOnLeavingAndOnSave() {
		ActivityController<FragmentContainerActivity> page = open(R.id.row5);
		// With the master box unchecked, the power and dock boxes are disabled.
		assertFalse(box(page, R.id.cbPower).isEnabled() || box(page, R.id.cbDisableScreenOfDock).isEnabled() || box(page, R.id.cbDisableScreenOfCarDock).isEnabled());
		box(page, R.id.cbIfTheDeviceIs).performClick();
		// Checking the master box checks power and desk dock.
		assertTrue(box(page, R.id.cbPower).isChecked() && box(page, R.id.cbDisableScreenOfDock).isChecked());
		box(page, R.id.cbDisableScreenOfCarDock).performClick();
		page.get().findViewById(R.id.rbPeripherieScreenAlwaysOn).performClick();
		// Leaving the page stores its state: the car-dock click left that option off, and the
		// always-on radio sets the periphery flag but not force-always-on.
		page.pause();
		assertTrue(ctx.getScreenOnPowerConnected() && ctx.getForceScreenAlwaysOnDeskDocked());
		assertFalse(ctx.getForceScreenAlwaysOnCarDocked());
		assertTrue(ctx.getPeripheryScreenAlwaysOn());
		assertFalse(ctx.getForceScreenAlwaysOn());

		page = open(R.id.row5);
		// Reopening reloads the stored state.
		assertTrue(box(page, R.id.cbIfTheDeviceIs).isChecked() && box(page, R.id.cbPower).isChecked());
		assertFalse(box(page, R.id.cbDisableScreenOfCarDock).isChecked());
		box(page, R.id.cbPower).performClick();
		box(page, R.id.cbDisableScreenOfDock).performClick();
		// Once power and desk dock are both off, with car dock already off, the master box
		// unchecks itself.
		assertFalse(box(page, R.id.cbIfTheDeviceIs).isChecked());
		page.get().findViewById(R.id.btSavePer).performClick();
		assertFalse(ctx.getScreenOnPowerConnected() || ctx.getForceScreenAlwaysOnDeskDocked());
		// Save stores the options at once, and in this state it also turns force-always-on on.
		assertTrue(ctx.getPeripheryScreenAlwaysOn() && ctx.getForceScreenAlwaysOn());
	}

	/**
	 * Touches down at x 10, moves to half the width and lifts, as a finger would, so the bar
	 * reports a change made by the user.
	 */
	void drag(SeekBar bar) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
	}

	@Test
	public void notificationOptionsStoreAtOnceAndPaidOnesRevert() {
		ActivityController<FragmentContainerActivity> page = open(R.id.row6);
		box(page, R.id.cbActivateAccState).performClick();
		// Checking a sub-option also turns the master on, both in the view and in storage.
		assertTrue(ctx.getPermaHudAccActive() && box(page, R.id.cbActivatePermaHud).isChecked() && ctx.getPermaHudActive());
		box(page, R.id.cbActivateCpuState).performClick();
		box(page, R.id.cbVordergrundApp).performClick();
		assertTrue(ctx.getPermaHudCpuActive() && ctx.getPermaHudVApp());
		box(page, R.id.cbActivatePermaHud).performClick();
		// Unchecking the master clears every sub-option, both stored and shown.
		assertFalse(ctx.getPermaHudActive() || ctx.getPermaHudAccActive() || ctx.getPermaHudCpuActive() || ctx.getPermaHudVApp());
		assertFalse(box(page, R.id.cbActivateAccState).isChecked() || box(page, R.id.cbVordergrundApp).isChecked());

		box(page, R.id.cbActivateLightS).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Without premium, the light option shows a dialog, and neither it nor the master turns
		// on.
		assertFalse(box(page, R.id.cbActivateLightS).isChecked() || ctx.getPermaHudLightSActive());
		assertFalse(box(page, R.id.cbActivatePermaHud).isChecked() || ctx.getPermaHudActive());
		// Reset so the next latest dialog can only come from the next click.
		ShadowAlertDialog.reset();
		box(page, R.id.cbActivateFilterHud).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(box(page, R.id.cbActivateFilterHud).isChecked() || ctx.getFilterActive());
		ShadowAlertDialog.reset();
		page.get().findViewById(R.id.textAccColor).performClick();
		// Without premium, the colour text shows an AlertDialog; with premium it shows the
		// ColorPickerDialog, which is checked through ShadowDialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		SeekBar bar = (SeekBar) page.get().findViewById(R.id.sbFilter);
		drag(bar);
		assertTrue(bar.getProgress() > 0);
		// The filter opacity is stored at once and equals the bar's progress.
		assertEquals(bar.getProgress(), ctx.getFilterOpacity());
		box(page, R.id.cbShowAppNotif).performClick();
		assertTrue(ctx.getShowNotifOnAppInstall());

		BillingManager.getInstance().setPremium(true);
		box(page, R.id.cbActivateLightS).performClick();
		box(page, R.id.cbActivateFilterHud).performClick();
		// With premium, both paid options turn on, and the master with them.
		assertTrue(ctx.getPermaHudLightSActive() && ctx.getFilterActive() && ctx.getPermaHudActive());
		page.get().findViewById(R.id.textAccColor).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
	}
}
