/*
 * Reloads the stored per-app settings when the app settings dialog closes, then finishes the
 * dialog's activity.
 */
package eu.fentarel.iscreen;

import android.content.DialogInterface;

final class ActivityFinishListener implements DialogInterface.OnDismissListener {
	final LaunchAppSettingsDialogActivity activity;
	
	ActivityFinishListener(LaunchAppSettingsDialogActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {			
		// The reload runs before finish, while the activity still serves as the context.
		ForegroundProcessChecker.loadAppEntries(activity);
		activity.finish();
	}
}
