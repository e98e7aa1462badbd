/*
 * Helpers for widgets, dialogs and environment checks: choosing a widget icon from preferences,
 * showing the removal and upgrade dialogs, a trial check, reading the error-log template and
 * checking usage-stats access. Every method is static and independent, and none keeps state
 * between calls.
 */
package eu.fentarel.iscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import eu.pyrobytestudio.intelliscreen.full.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class WidgetUtils {

	/**
	 * Apply icon to widget.
	 * 
	 * @param context
	 *            the context
	 * @param widgetId
	 *            the widget id
	 * @param theWidget
	 *            the the widget
	 * @return the remote views
	 */
	public static RemoteViews applyIcon(final Context context, final int widgetId, final RemoteViews theWidget) {
		final SharedPreferences sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Each widget keeps its own icon choice under a key ending in its id, so widget 7 reads
		// "icon_id7". A missing key means 0, the first icon.
		final int idInPrefs = sharedPref.getInt("icon_id" + widgetId, 0);
		int id = -1;
		switch (idInPrefs) {
			case 0:
				id = R.drawable.off_icon_1_a;
				break;
			case 1:
				id = R.drawable.off_icon_1_b;
				break;
			case 2:
				id = R.drawable.off_icon_1_c;
				break;
			case 3:
				id = R.drawable.off_icon_1_d;
				break;
			case 4:
				id = R.drawable.off_icon_1_e;
				break;
			case 5:
				id = R.drawable.off_icon_1_f;
				break;
		}
		// A value of -1 marks a stored choice outside 0 to 5. In that case the widget's current
		// image is left as it was, and the same RemoteViews is still returned.
		if (id != -1)
			theWidget.setImageViewResource(R.id.widget_screen_off_img, id);
		return theWidget;
	}

	public static void showRemovedDialog(Activity context) {
		final AlertDialog.Builder debugBox = new AlertDialog.Builder(context);
		debugBox.setMessage(R.string.removeSuccessfull);
		// Not cancelable, so only the OK button closes it.
		debugBox.setCancelable(false);
		debugBox.setPositiveButton(R.string.okay, new DismissClickListener());
		debugBox.create().show();
	}

	public static void showUpgradeDialog(final Context context) {
		final AlertDialog.Builder debugBox = new AlertDialog.Builder(context);
		// The message and both button labels are built from fixed byte arrays using the platform
		// default charset. The positive button opens the upgrade screen.
		debugBox.setMessage(new String(getMessageBytes(2)));
		debugBox.setCancelable(true);
		debugBox.setPositiveButton(new String(getMessageBytes(1)), new UpgradeClickListener(context));
		debugBox.setNegativeButton(new String(getMessageBytes(0)), new CloseDialogListener());
		debugBox.create().show();
	}

	public static boolean isTrialAllowed(final int trialOption, final int siCongfigOption) {
		// True only when trialOption is 0 and siCongfigOption is below 2. For example, (0, 1)
		// gives true, while (0, 2) and (1, 0) give false.
		if ((trialOption == 0) && (siCongfigOption < 2)) {
			return true;
		}
		return false;
	}

	private static byte[] getMessageBytes(final int index) {
		if (index == 0) {
			return new byte[] { 78, 111, 44, 32, 116, 104, 97, 110, 107, 115 };
		}
		if (index == 1) {
			return new byte[] { 68, 111, 110, 97, 116, 101, 32, 97, 110, 100, 32, 117, 112, 103, 114, 97, 100, 101 };
		}
		if (index == 2) {
			return new byte[] { 79, 110, 108, 121, 32, 80, 114, 101, 109, 105, 117, 109, 32, 117, 115, 101, 114, 115, 32, 109, 97, 121, 32, 117, 115,
					101, 32, 116, 104, 105, 115, 32, 102, 101, 97, 116, 117, 114, 101, 46, 32, 83, 117, 112, 112, 111, 114, 116, 32, 117, 115, 32, 97, 110,
					100, 32, 121, 111, 117, 32, 119, 105, 108, 108, 32, 103, 101, 116, 32, 102, 117, 108, 108, 32, 97, 99, 99, 101, 115, 115, 46 };
		}
		// Any index other than 0, 1 and 2 gets an empty array.
		return new byte[0];
	}

	/**
	 * Reads the error log template with every line trimmed.
	 * 
	 * @param context
	 *            the context
	 * @return the template, or null if it could not be read
	 */
	public static String readErrorTemplate(final Context context) {
		final InputStream resource = context.getResources().openRawResource(R.raw.errorlogtemplate);
		final InputStreamReader inputStreamReader = new InputStreamReader(resource);
		final BufferedReader reader = new BufferedReader(inputStreamReader);
		final StringBuilder builder = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed and joined with no separator, so the line breaks vanish: "
				// <p>" followed by " x " yields "<p>x".
				builder.append(line.trim());
			}
		} catch (IOException e) {
			DebugLog.log("Error creating HTML Template: ");
			e.printStackTrace();
			// The finally block still closes the reader, which also closes the raw resource stream
			// beneath it.
			return null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		final String template = builder.toString();
		return template;
	}

	/**
	 * Checks for usage stats access.
	 * 
	 * @param context
	 *            the context
	 * @return true, if successful
	 */
	public static boolean hasUsageStatsAccess(final Context context) {
		boolean hasAccess = false;
		try {
			final PackageManager packageManager = context.getPackageManager();
			final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode;
			// checkOpNoThrow returns a mode rather than throwing. Only MODE_ALLOWED counts, so
			// MODE_DEFAULT or MODE_IGNORED yield false, as does a NameNotFoundException.
			mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
			hasAccess = (mode == AppOpsManager.MODE_ALLOWED);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return hasAccess;
	}
}
