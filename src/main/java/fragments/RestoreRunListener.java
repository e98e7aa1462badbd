/*
 * Runs the restore once the user confirms it. It reaches the fragment and the application context
 * through the confirm listener that created it, and reports the result with a long toast.
 */
package fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import eu.pyrobytestudio.intelliscreen.full.R;

/** Listener used run the restoration of a backup. */
final class RestoreRunListener implements DialogInterface.OnClickListener {

	final RestoreConfirmListener restoreConfirm;

	RestoreRunListener(RestoreConfirmListener restoreConfirm) {
		this.restoreConfirm = restoreConfirm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		try {
			// Any exception from restore skips the success steps and shows the failure toast. On
			// success, the fragment's activity is finished after the toast is shown.
			restoreConfirm.appContext.restore();
			Toast.makeText(restoreConfirm.settingsFragment.activity, restoreConfirm.settingsFragment.getString(R.string.restoreSuccessful), Toast.LENGTH_LONG).show();
			restoreConfirm.settingsFragment.activity.finish();
		} catch (Exception e) {
			Toast.makeText(restoreConfirm.settingsFragment.activity, restoreConfirm.settingsFragment.getString(R.string.restoreFail), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
