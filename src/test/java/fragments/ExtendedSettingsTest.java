/*
 * Tests the extended settings page reached from the main screen's fourth row, plus the backup and
 * restore it offers through CustomCtx. The static helpers open a page by clicking a main-screen
 * row and then starting FragmentContainerActivity with the intent that click queued. They also
 * find started activities by class or action, and click a view or dialog button and then run the
 * main looper; HelpModeTest reuses them. The backup tests read the written file directly to check
 * its layout and checksum line. A tampered file must be refused without changing any setting.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import eu.fentarel.iscreen.CustomCtx;
import eu.fentarel.iscreen.DeviceAdmin;
import eu.fentarel.iscreen.FragmentContainerActivity;
import eu.fentarel.iscreen.ProjectIntelliScreenActivity;
import eu.fentarel.iscreen.SensorMonitor;
import eu.pyrobytestudio.intelliscreen.full.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtendedSettingsTest {
	/**
	 * The application object is a CustomCtx, so its typed getters and setters can be used.
	 */
	final CustomCtx ctx = (CustomCtx) RuntimeEnvironment.getApplication();
	/**
	 * The file backup() writes and restore() reads, as the checks on its content below rely on.
	 */
	final File backupFile = new File(Environment.getExternalStorageDirectory(), "intelliscreen.backup");

	/** Opens the extended page as a user does: row4 on the main screen. */
	static Activity openPage() {
		return openPage(R.id.row4);
	}

	static Activity openPage(int row) {
		return open(row).get();
	}

	static ActivityController<FragmentContainerActivity> open(int row) {
		ProjectIntelliScreenActivity main = Robolectric.buildActivity(ProjectIntelliScreenActivity.class).setup().get();
		main.findViewById(row).performClick();
		// Two seconds of main-looper time let the row's posted work run so that its started intent
		// is queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return Robolectric.buildActivity(FragmentContainerActivity.class, started(main, FragmentContainerActivity.class.getName())).setup();
	}

	static Intent started(Activity activity, String cls) {
		Intent i;
		while ((i = shadowOf(activity).getNextStartedActivity()) != null && !cls.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName()));
		return i;
	}

	static AlertDialog click(Activity page, int id) {
		page.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the newest AlertDialog, which is an older one if the click showed none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void extendedPageStoresOpensRemovesAdminAndBacksUp() throws Exception {
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(ctx, DeviceAdmin.class);
		// An active admin gives the remove button something to remove.
		shadowOf(dpm).setActiveAdmin(admin);
		Activity page = openPage();

		page.findViewById(R.id.cbStartOnBoot).performClick();
		page.findViewById(R.id.cbAnimationsDisabled).performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		assertTrue(prefs.getBoolean("serviceStartingOnBoot", false) && ctx.getStartServiceOnBoot());
		assertTrue(prefs.getBoolean("pAnimationsDisabled", false) && ctx.getAnimationsDisabled());

		AlertDialog about = click(page, R.id.btAbout);
		// The about dialog's view is a TextView holding the aboutString text.
		assertEquals(ctx.getString(R.string.aboutString), ((TextView) shadowOf(about).getView()).getText().toString());
		click(page, R.id.btContact);
		// The contact button opens an ACTION_VIEW intent to a web spreadsheet.
		assertTrue(started(page, Intent.ACTION_VIEW).getDataString().startsWith("https://docs.google.com/spreadsheet/"));
		int[] buttons = {R.id.btInAppPayment, R.id.btErrorReport, R.id.btQuickSetup};
		String[] screens = {"ManageInAppActivity", "ErrorLogActivity", "QuickSetupActivity"};
		for (int i = 0; i < buttons.length; i++) {
			click(page, buttons[i]);
			// Each button must start its own screen in the eu.fentarel.iscreen package; started()
			// drops any intents queued before it.
			assertTrue(started(page, "eu.fentarel.iscreen." + screens[i]) != null);
		}

		AlertDialog removed = click(page, R.id.btRemoveAdmin);
		// Removing the admin takes effect at once, and the dialog reports success.
		assertFalse(dpm.isAdminActive(admin));
		assertEquals(ctx.getString(R.string.removeSuccessfull), shadowOf(removed).getMessage().toString());

		assertEquals("Version: 1.2", ((TextView) page.findViewById(R.id.versionInfo)).getText().toString());

		// In the backup/restore dialog, positive picks backup and negative picks restore; either
		// one then needs a positive confirmation in the second dialog.
		press(click(page, R.id.btBackupRestore), AlertDialog.BUTTON_POSITIVE);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(ctx.getString(R.string.backupSuccessful), ShadowToast.getTextOfLatestToast());
		assertTrue(backupFile.exists());
		// Clearing the option after the backup lets the restore below prove it brings the saved
		// value back; a successful restore also finishes the page.
		ctx.setStartServiceOnBoot(false);
		press(click(page, R.id.btBackupRestore), AlertDialog.BUTTON_NEGATIVE);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(ctx.getString(R.string.restoreSuccessful), ShadowToast.getTextOfLatestToast());
		assertTrue(ctx.getStartServiceOnBoot() && page.isFinishing());
	}

	@Test
	public void leavingThePageStopsItsSensorMonitor() {
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<FragmentContainerActivity> c = open(R.id.row4);
		// The monitor is the page's own, read from the fragment found through currentFragment.
		SensorMonitor monitor = ((ExtendedSettingsFragment) ProjectIntelliScreenActivity.currentFragment).sensorMonitor;
		assertTrue(shadowOf(sm).hasListener(monitor));
		c.pause().stop().destroy();
		assertFalse(shadowOf(sm).hasListener(monitor));
	}

	@Test
	public void backupFileHoldsBothFilesWithChecksumAndRestoreKeepsTypes() throws Exception {
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences prefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		ctx.setScreenTimeout(45000);
		ctx.setLightSensorThreshold(7);
		// A float in the default file, plus a boolean, an int, a float and an empty string in
		// "prefs", cover every type restore must keep.
		defaults.edit().putFloat("initPos0h", 9.5f).commit();
		prefs.edit().putBoolean("com.appaktiv", true).putInt("com.apptimeout", 30000).putFloat("com.appbrightness", 0.5f).putString("com.appnote", "").commit();
		Map<String, ?> before = new HashMap<>(defaults.getAll());
		Map<String, ?> before2 = new HashMap<>(prefs.getAll());
		ctx.backup();

		// The layout is: default-file entries, one line holding ";", the "prefs" entries, then
		// "#:" and the checksum, so there are two lines more than entries. With one default and
		// one prefs entry that gives four lines: entry, ";", entry, checksum.
		String[] lines = new String(Files.readAllBytes(backupFile.toPath())).split("\n");
		assertEquals(before.size() + before2.size() + 2, lines.length);
		assertEquals(";", lines[before.size()]);
		// The first line is a key=value entry, and the last entry comes from "prefs", whose keys
		// here all start with "com.app".
		assertTrue(lines[0].contains("=") && lines[lines.length - 2].startsWith("com.app"));
		long sum = 0;
		// The checksum adds the char codes of every line before it except the ";" line; newlines
		// do not count. A line "a=1" adds 97 + 61 + 49 = 207.
		for (int i = 0; i < lines.length - 1; i++) {
			for (char c : lines[i].equals(";") ? new char[0] : lines[i].toCharArray()) {
				sum += c;
			}
		}
		assertEquals("#:" + sum, lines[lines.length - 1]);

		ctx.setScreenTimeout(1000);
		// "prefs" is replaced by a different set, so equality after restore shows the file's
		// contents replace it entirely, dropping "other".
		prefs.edit().clear().putInt("other", 1).commit();
		ctx.restore();
		assertEquals(before, defaults.getAll());
		assertEquals(before2, prefs.getAll());
		assertEquals(45000, ctx.getScreenTimeout());
	}

	@Test
	public void restoreRefusesFileWithWrongChecksumAndSaysSo() throws Exception {
		ctx.setLightSensorThreshold(7);
		ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("com.appaktiv", true).commit();
		ctx.backup();
		// Swapping the digit 7 for 8 raises that line's char sum by one, so the stored checksum no
		// longer matches.
		Files.write(backupFile.toPath(), new String(Files.readAllBytes(backupFile.toPath())).replace("pLightSGrenzwert=7", "pLightSGrenzwert=8").getBytes());
		Activity page = openPage();
		press(click(page, R.id.btBackupRestore), AlertDialog.BUTTON_NEGATIVE);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// A refused restore shows restoreFail, changes neither file and keeps the page open.
		assertEquals(ctx.getString(R.string.restoreFail), ShadowToast.getTextOfLatestToast());
		assertEquals(7, ctx.getLightSensorThreshold());
		assertTrue(ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("com.appaktiv", false));
		assertFalse(page.isFinishing());
	}
}
