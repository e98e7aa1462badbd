/*
 * Tests three things under Robolectric. The two-tap error report first turns logging on, then
 * sends the settings and the log as an HTML page opened in a browser. The purchase screen has one
 * layout for unpaid users and another for paid ones. The backup agent covers both preference
 * files, and ISService.configure reports a backup change.
 */
package eu.fentarel.iscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import billing.sku.BillingManager;
import eu.pyrobytestudio.intelliscreen.full.R;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportPurchaseBackupTest {
	final CustomCtx ctx = (CustomCtx) RuntimeEnvironment.getApplication();

	/**
	 * Premium and loggingActive are static, so without this reset they would leak into later tests
	 * of the same run.
	 */
	@After
	public void reset() {
		BillingManager.getInstance().setPremium(false);
		DebugLog.loggingActive = false;
	}

	@Test
	public void errorReportLogsBetweenTwoTapsAndOpensFilledTemplate() throws Exception {
		ErrorLogActivity activity = Robolectric.buildActivity(ErrorLogActivity.class).setup().get();
		Button report = (Button) activity.findViewById(R.id.errorBtn);
		assertEquals(ctx.getString(R.string.activateErrorLogging), report.getText().toString());
		report.performClick();
		assertTrue(ctx.getErrorLoggingActive());
		assertEquals(ctx.getString(R.string.submitErrorLog), report.getText().toString());
		// Clearing the static flag and calling onCreate again mimics a restart; the message below
		// reaches the file only if onCreate turns logging back on from the stored setting.
		DebugLog.loggingActive = false; // the app restarts while logging is on
		ctx.onCreate();
		DebugLog.log("light sensor gone");
		report.performClick();
		DebugLog.log("after the report");

		assertFalse(ctx.getErrorLoggingActive());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The data URL is data:text/html, followed by the URL-encoded page, so the prefix is cut
		// off before decoding.
		String html = URLDecoder.decode(browser.getDataString().substring("data:text/html,".length()), "UTF-8");
		assertTrue(html.startsWith("<html>") && html.contains("<pre>PermaHudAccActive=false"));
		// The settings come first in the pre block and the logged line last; logging stops with
		// the second tap, so the later message never reaches the file.
		assertTrue(html.contains("StartServiceOnBoot=false") && html.contains("light sensor gone\n</pre>"));
		assertFalse(DebugLog.getLog().contains("after the report"));
	}

	@Test
	public void purchaseScreenOffersBuyingUntilPaid() {
		ManageInAppActivity unpaid = Robolectric.buildActivity(ManageInAppActivity.class).setup().get();
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.inAppFeatures).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.inAppContribution).getVisibility());
		unpaid.findViewById(R.id.buy_button).performClick();
		// Without premium, tapping buy finishes the screen.
		assertTrue(unpaid.isFinishing());

		BillingManager.getInstance().setPremium(true);
		ManageInAppActivity paid = Robolectric.buildActivity(ManageInAppActivity.class).setup().get();
		assertEquals(View.GONE, paid.findViewById(R.id.inAppFeatures).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.buy_button).getVisibility());
		assertEquals(View.VISIBLE, paid.findViewById(R.id.inAppContribution).getVisibility());
	}

	@Test
	public void backupAgentHasBothPreferenceFilesAndConfigureReportsChanges() throws Exception {
		MyBackupAgent agent = Robolectric.setupBackupAgent(MyBackupAgent.class);
		// The helpers map and each helper's preference file names are private framework fields
		// read through reflection, so the set of all backed-up files can be compared with exactly
		// "prefs" plus the default preferences file.
		Field helpers = agent.getDispatcher().getClass().getDeclaredField("mHelpers");
		helpers.setAccessible(true);
		TreeSet<String> files = new TreeSet<>();
		for (BackupHelper helper : ((Map<String, BackupHelper>) helpers.get(agent.getDispatcher())).values()) {
			Field groups = helper.getClass().getDeclaredField("mPrefGroups");
			groups.setAccessible(true);
			files.addAll(Arrays.asList((String[]) groups.get(helper)));
		}
		assertEquals(new TreeSet<>(Arrays.asList("prefs", PreferenceManager.getDefaultSharedPreferencesName(ctx))), files);

		ISService.configure(ctx);
		assertTrue(shadowOf(new BackupManager(ctx)).isDataChanged());
	}
}
