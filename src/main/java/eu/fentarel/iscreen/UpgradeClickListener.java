/*
 * Opens ManageInAppActivity from the context given at construction whenever the dialog button it
 * is attached to is clicked. The dialog and the button index are ignored.
 */
package eu.fentarel.iscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * OnClickListener which takes you to the In-App Upgrade Activity.
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener {

	final Context context;

	UpgradeClickListener(final Context inContext) {
		context = inContext;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		context.startActivity(new Intent(context, ManageInAppActivity.class));
	}
}
