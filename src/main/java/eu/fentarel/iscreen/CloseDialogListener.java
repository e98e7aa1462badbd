/*
 * Closes the dialog on a click of any button, ignoring which button it was.
 */
package eu.fentarel.iscreen;

import android.content.DialogInterface;

final class CloseDialogListener implements android.content.DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
