/*
 * Tests the screen-timeout page, the per-app settings list and its dialog. install adds fake
 * packages with a label and a process name. pageIntent clicks a main-screen row and finds the
 * FragmentContainerActivity intent it started. settle sleeps and idles until a condition holds, so
 * the list's background loading and filtering can finish. Per-app settings live in "prefs" under
 * package name + process name + setting name (aktiv, timeout, brightness). The tests check the
 * values written there, the count shown on the main screen and the move of older process-only keys
 * to combined keys.
 */
package eu.fentarel.iscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import billing.sku.BillingManager;
import eu.pyrobytestudio.intelliscreen.full.R;
import kankan.wheel.demo.WheelView;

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
public class TimeoutAndAppsTest {
	final CustomCtx ctx = (CustomCtx) RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the app writes, read directly to check saved values.
	 */
	final SharedPreferences prefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);

	@After
	public void unpaid() {
		BillingManager.getInstance().setPremium(false);
	}

	static void install(String pkg, String label, String process) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// nonLocalizedLabel is the label the list shows; processName goes into the per-app keys
		// and may differ from the package, as with "com.b.zebra:main".
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.processName = process;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Clicks a main-screen row and starts the page the main screen asks for. */
	static ActivityController<FragmentContainerActivity> openPage(ProjectIntelliScreenActivity main, TableRow row) {
		return Robolectric.buildActivity(FragmentContainerActivity.class, pageIntent(main, row)).setup();
	}

	static Intent pageIntent(ProjectIntelliScreenActivity main, TableRow row) {
		// Runs 2 s of looper time after the click, then drops started intents until one for
		// FragmentContainerActivity comes up, skipping any other activity the click started first.
		row.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next;
		do {
			next = shadowOf(main).getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(FragmentContainerActivity.class.getName()));
		return next;
	}

	/** Lets the page's loader thread and filter tasks finish. */
	static void settle(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of a 10 ms sleep plus a main-looper idle, about 3 s. Sleeping gives the
		// background thread time to post, and idling delivers what it posted. The final assert
		// fails the test if the condition never held.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static List<String> labels(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((AppEntry) list.getAdapter().getItem(i)).getLabel());
		}
		return out;
	}

	static boolean checked(Dialog dialog, int id) {
		return ((CompoundButton) dialog.findViewById(id)).isChecked();
	}

	static WheelView wheel(Object owner, int id) {
		// Looks a wheel up in a dialog or in an activity, whichever owner is given.
		return (WheelView) (owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Activity) owner).findViewById(id));
	}

	private String status(ProjectIntelliScreenActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void timeoutPageShowsAndSavesStoredTimeout() {
		// 95000 ms is 1 min 35 s, so the wheels open at minute 1, second 35 and must stay there
		// across pause and resume.
		ctx.setScreenTimeout(95000);
		ProjectIntelliScreenActivity main = Robolectric.buildActivity(ProjectIntelliScreenActivity.class).setup().get();
		ActivityController<FragmentContainerActivity> page = openPage(main, main.screenTimeoutRow);
		assertEquals(Arrays.asList(1, 35), Arrays.asList(wheel(page.get(), R.id.mins).getCurrentItem(), wheel(page.get(), R.id.seconds).getCurrentItem()));
		page.pause().resume();
		assertEquals(Arrays.asList(1, 35), Arrays.asList(wheel(page.get(), R.id.mins).getCurrentItem(), wheel(page.get(), R.id.seconds).getCurrentItem()));
		// Second 40 gives 1 × 60000 + 40 × 1000 = 100000 ms; saving writes it to the app and to
		// the system setting, and the page closes.
		wheel(page.get(), R.id.seconds).setCurrentItem(40);
		page.get().findViewById(R.id.btSave).performClick();
		assertEquals(100000, ctx.getScreenTimeout());
		assertEquals(100000, Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void appPageListsFiltersSortsAndSavesPerAppSettings() throws Exception {
		install("com.a.notes", "Notes", "com.a.notes");
		install("com.b.zebra", "Zebra", "com.b.zebra:main");
		install("com.c.apple", "apple", "com.c.apple");
		// Zebra's aktiv key and apple's brightness key are preset, so those two apps already have
		// own settings before the page opens.
		prefs.edit().putBoolean("com.b.zebracom.b.zebra:mainaktiv", true).putFloat("com.c.applecom.c.applebrightness", 0.3f).commit();
		ProjectIntelliScreenActivity main = Robolectric.buildActivity(ProjectIntelliScreenActivity.class).setup().get();
		// Only create and start run here, so the sort press below lands while the apps may still
		// be loading.
		ActivityController<FragmentContainerActivity> page = Robolectric.buildActivity(FragmentContainerActivity.class, pageIntent(main, main.appListRow)).create().start();
		// A sort press while the apps still load changes nothing.
		page.get().findViewById(R.id.btToggleSort).performClick();
		page.postCreate(null).resume().visible();
		final ListView list = (ListView) page.get().findViewById(R.id.appList);
		settle(() -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		// The default order puts apps with stored settings first (Zebra, apple), then the others
		// (Notes, Screen Rules).
		assertEquals(Arrays.asList("Zebra", "apple", "Notes", "Screen Rules"), labels(list));
		View zebra = list.getChildAt(0);
		// The row shows the process name, not the package, and Zebra's status light shows because
		// its aktiv key is set.
		assertEquals("com.b.zebra:main", ((TextView) zebra.findViewById(R.id.tvPackage)).getText().toString());
		assertEquals(View.VISIBLE, zebra.findViewById(R.id.ivStatus2light).getVisibility());

		TextView search = (TextView) page.get().findViewById(R.id.etSuche);
		// The search ignores case: "NOTE" leaves only Notes, and clearing it brings back all four
		// entries.
		search.setText("NOTE");
		settle(() -> labels(list).equals(Arrays.asList("Notes")));
		page.get().findViewById(R.id.btClearText).performClick();
		settle(() -> list.getAdapter().getCount() == 4);
		// The toggle switches to plain label order, which here puts uppercase N, S and Z before
		// lowercase a; toggling again returns to settings-first order, with Zebra on top.
		page.get().findViewById(R.id.btToggleSort).performClick();
		settle(() -> labels(list).equals(Arrays.asList("Notes", "Screen Rules", "Zebra", "apple")));
		page.get().findViewById(R.id.btToggleSort).performClick();
		settle(() -> labels(list).get(0).equals("Zebra"));
		shadowOf(Looper.getMainLooper()).idle();

		View notes = list.getChildAt(2);
		// Position 2 is Notes in settings-first order; for an app with nothing stored, cbIgnore
		// starts checked.
		list.performItemClick(notes, 2, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Notes", shadowOf(dialog).getTitle().toString());
		assertTrue(checked(dialog, R.id.cbIgnore));
		// With premium off, ticking brightness shows an alert and leaves the box unchecked.
		dialog.findViewById(R.id.cbBrightness).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(checked(dialog, R.id.cbBrightness));
		dialog.findViewById(R.id.cbCustomizedT).performClick();
		// A custom timeout of 0 min 45 s saves as 45000 under the combined key, with aktiv false
		// and brightness -1, and the row shows its clock icon.
		wheel(dialog, R.id.seconds).setCurrentItem(45);
		dialog.findViewById(R.id.btSave).performClick();
		assertFalse(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(45000, prefs.getInt("com.a.notescom.a.notestimeout", 0));
		assertFalse(prefs.getBoolean("com.a.notescom.a.notesaktiv", true));
		assertEquals(-1f, prefs.getFloat("com.a.notescom.a.notesbrightness", 0), 0f);
		assertEquals(View.VISIBLE, notes.findViewById(R.id.ivStatus2clock).getVisibility());

		// The filter hides apple, yet pausing still writes -1 to apple's process-only timeout key.
		search.setText("NOTE");
		settle(() -> labels(list).equals(Arrays.asList("Notes")));
		page.pause();
		assertEquals(-1, prefs.getInt("com.c.appletimeout", 0));
		// onResume recounts the apps with own settings: Zebra, apple and now Notes give 3.
		main.onResume();
		assertEquals("3 apps with own settings", status(main, R.id.status2));
	}

	@Test
	public void timeoutOfOneSecondIsNotSavedAndDimsTheButton() {
		ctx.setScreenTimeout(95000);
		FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class,
				new Intent(ctx, FragmentContainerActivity.class).putExtra("targetFragment", "ScreenTimeoutActivity")).setup().get();
		View save = page.findViewById(R.id.btSave);
		wheel(page, R.id.mins).setCurrentItem(0);
		wheel(page, R.id.seconds).setCurrentItem(2);
		// At 0 min 2 s the save button is fully opaque (255). At 1 s it dims to alpha 45, and
		// clicking it keeps the stored 95000.
		assertEquals(255, save.getBackground().getAlpha());
		wheel(page, R.id.seconds).setCurrentItem(1);
		assertEquals(45, save.getBackground().getAlpha());
		save.performClick();
		assertEquals(95000, ctx.getScreenTimeout());
	}

	@Test
	public void dialogShowsStoredStateAndRefusesShortCustomTimeout() {
		// Premium on lets the brightness box be checked. The stored 0.5 shows as seek-bar progress
		// 5, and 95000 ms shows as wheels 1 and 35.
		BillingManager.getInstance().setPremium(true);
		prefs.edit().putInt("com.a.notescom.a.notestimeout", 95000).putFloat("com.a.notescom.a.notesbrightness", 0.5f).commit();
		install("com.a.notes", "Notes", "com.a.notes");
		Robolectric.buildActivity(LaunchAppSettingsDialogActivity.class,
				new Intent(ctx, LaunchAppSettingsDialogActivity.class).putExtra("app_package_name", "com.a.notes")).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(checked(dialog, R.id.cbCustomizedT));
		assertEquals(Arrays.asList(1, 35), Arrays.asList(wheel(dialog, R.id.mins).getCurrentItem(), wheel(dialog, R.id.seconds).getCurrentItem()));
		assertTrue(checked(dialog, R.id.cbBrightness));
		assertEquals(5, ((android.widget.SeekBar) dialog.findViewById(R.id.sbBrightnessValue)).getProgress());

		wheel(dialog, R.id.mins).setCurrentItem(0);
		wheel(dialog, R.id.seconds).setCurrentItem(1);
		// A 1 s custom timeout is refused: the dialog stays open and the stored 95000 is
		// unchanged.
		dialog.findViewById(R.id.btSave).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(95000, prefs.getInt("com.a.notescom.a.notestimeout", 0));

		// After cbAktiv is clicked the save goes through: aktiv becomes true, timeout becomes -1
		// and brightness keeps 0.5.
		dialog.findViewById(R.id.cbAktiv).performClick();
		dialog.findViewById(R.id.btSave).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(prefs.getBoolean("com.a.notescom.a.notesaktiv", false));
		assertEquals(-1, prefs.getInt("com.a.notescom.a.notestimeout", 0));
		assertEquals(0.5f, prefs.getFloat("com.a.notescom.a.notesbrightness", 0), 0f);
	}

	@Test
	public void processOnlyKeysAreReadThenMovedToCombinedKeys() throws Exception {
		install("com.b.zebra", "Zebra", "com.b.zebra:main");
		install("com.a.notes", "Notes", "com.a.notes:sync");
		// Older keys use process name + setting name only, without the package name in front.
		prefs.edit().putBoolean("com.b.zebra:mainaktiv", true).putInt("com.a.notes:synctimeout", 30000).commit();
		ProjectIntelliScreenActivity main = Robolectric.buildActivity(ProjectIntelliScreenActivity.class).setup().get();
		ActivityController<FragmentContainerActivity> page = openPage(main, main.appListRow);
		final ListView list = (ListView) page.get().findViewById(R.id.appList);
		settle(() -> list.getAdapter() != null);
		// Both apps read their settings from the old keys, so they come first in label order,
		// ahead of Screen Rules.
		assertEquals(Arrays.asList("Notes", "Zebra", "Screen Rules"), labels(list));
		// Pausing copies the old values to combined keys and sets the old timeout key to -1.
		page.pause();
		assertTrue(prefs.getBoolean("com.b.zebracom.b.zebra:mainaktiv", false));
		assertEquals(30000, prefs.getInt("com.a.notescom.a.notes:synctimeout", 0));
		assertEquals(-1, prefs.getInt("com.a.notes:synctimeout", 0));
		main.onResume();
		// The count on the main screen comes from the combined keys: Zebra and Notes give 2.
		assertEquals("2 apps with own settings", status(main, R.id.status2));
	}
}
