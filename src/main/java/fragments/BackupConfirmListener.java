/*
 * Turns the Backup choice of the backup/restore dialog into a yes/no confirmation dialog, and
 * keeps the fragment and application context for BackupRunListener to use later.
 */
package fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.CustomCtx;

/** Listener used to confirm creation of a backup. */
final class BackupConfirmListener implements DialogInterface.OnClickListener {

	final ExtendedSettingsFragment settingsFragment;
	final CustomCtx appContext;

	BackupConfirmListener(ExtendedSettingsFragment settingsFragment, CustomCtx appContext) {
		this.settingsFragment = settingsFragment;
		this.appContext = appContext;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// The dialog is built on the fragment's activity, not on the dialog that was clicked. No
		// has a null listener, so it only closes the dialog, and the backup runs only from Yes.
		new AlertDialog.Builder(settingsFragment.activity).setTitle(settingsFragment.getString(R.string.backup) + "?")
			.setMessage(settingsFragment.getString(R.string.backupMsg))
			.setPositiveButton(settingsFragment.getString(R.string.yes), new BackupRunListener(this))
			.setNegativeButton(settingsFragment.getString(R.string.no), null).show();
	}
}
