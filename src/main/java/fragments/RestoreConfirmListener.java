/*
 * Turns the Restore choice of the backup/restore dialog into a yes/no confirmation dialog, and
 * keeps the fragment and application context for RestoreRunListener to use later.
 */
package fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.CustomCtx;

/** Listener used to confirm restoring a backup. */
final class RestoreConfirmListener implements DialogInterface.OnClickListener {

	final ExtendedSettingsFragment settingsFragment;
	final CustomCtx appContext;

	RestoreConfirmListener(ExtendedSettingsFragment settingsFragment, CustomCtx appContext) {
		this.settingsFragment = settingsFragment;
		this.appContext = appContext;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// Only Yes goes on to the restore. No has a null listener, so it just closes the dialog
		// and the current settings stay as they are.
		new AlertDialog.Builder(settingsFragment.activity)
			.setTitle(settingsFragment.getString(R.string.restore) + "?").setMessage(settingsFragment.getString(R.string.restoreMsg))
			.setPositiveButton(settingsFragment.getString(R.string.yes), new RestoreRunListener(this))
			.setNegativeButton(settingsFragment.getString(R.string.no), null).show();
	}
}
