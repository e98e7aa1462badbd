package eu.fentarel.iscreen;

import android.content.DialogInterface;

/**
 * Closes the dialog on any button press.
 */
final class DismissClickListener2 implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
