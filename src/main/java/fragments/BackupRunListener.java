/*
 * Runs the backup once the user confirms it. It reaches the fragment and the application context
 * through the confirm listener that created it, and reports the outcome with a long toast.
 */
package fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import eu.pyrobytestudio.intelliscreen.full.R;

import java.io.IOException;

/** Listener used run the creation of a backup. */
final class BackupRunListener implements DialogInterface.OnClickListener {

	final BackupConfirmListener backupConfirm;

	BackupRunListener(BackupConfirmListener backupConfirm) {
		this.backupConfirm = backupConfirm;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		try {
			// If the backup throws IOException, the success toast is skipped and the failure toast
			// is shown instead. Other exceptions are not caught here.
			backupConfirm.appContext.backup();
			Toast.makeText(backupConfirm.settingsFragment.activity, backupConfirm.settingsFragment.getString(R.string.backupSuccessful), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(backupConfirm.settingsFragment.activity, backupConfirm.settingsFragment.getString(R.string.backupFail), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
