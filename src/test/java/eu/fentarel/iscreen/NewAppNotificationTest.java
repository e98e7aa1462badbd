/*
 * Checks the notice for a newly installed app. With the option on, a PACKAGE_ADDED broadcast for a
 * new package posts a notification titled with the app's label. Tapping it opens
 * LaunchAppSettingsDialogActivity with that app's dialog. With the option off, or when the package
 * replaces an existing one, nothing is posted.
 */
package eu.fentarel.iscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewAppNotificationTest {
	final CustomCtx ctx = (CustomCtx) RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Delivers PACKAGE_ADDED to the receivers the manifest declares for it, as the system would. */
	private void broadcastAdded(String pkg, boolean replacing) throws Exception {
		// The package is installed first so its label can be found. Then the one receiver the
		// manifest declares for PACKAGE_ADDED with a package: data URI is created by class name
		// and called directly; the test fails if zero or several match.
		TimeoutAndAppsTest.install(pkg, "Fresh App", pkg);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
		List<ResolveInfo> receivers = ctx.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(ctx, added);
	}

	@Test
	public void newAppNotificationOpensItsTimeoutDialog() throws Exception {
		ctx.setShowNotifOnAppInstall(true);
		broadcastAdded("com.fresh.app", false);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Fresh App installed", n.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		ActivityController<LaunchAppSettingsDialogActivity> launch = Robolectric.buildActivity(LaunchAppSettingsDialogActivity.class, open).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Fresh App", shadowOf(dialog).getTitle().toString());
		// The launch activity stays open while its dialog is shown and finishes once the dialog is
		// dismissed and the looper has run.
		assertFalse(launch.get().isFinishing());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launch.get().isFinishing());
	}

	@Test
	public void optionOffOrReplacedAppPostsNothing() throws Exception {
		// This first broadcast runs with the option still off; the second has it on but is marked
		// as replacing.
		broadcastAdded("com.fresh.app", false);
		ctx.setShowNotifOnAppInstall(true);
		broadcastAdded("com.fresh.app", true);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
