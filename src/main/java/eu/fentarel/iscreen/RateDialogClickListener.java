/*
 * Opens a market: details link built from the activity's own package name; which is ignored, so
 * any button given this listener opens it.
 */
package eu.fentarel.iscreen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the store, from the rating question.
 */
final class RateDialogClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	RateDialogClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
