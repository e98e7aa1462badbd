/*
 * When the dialog button is clicked, opens the stored URI with a view intent started from the
 * in-app management activity.
 */
package eu.fentarel.iscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ViewUriClickListener implements DialogInterface.OnClickListener {
	final ManageInAppActivity activity;
    final Uri uri;
    
	ViewUriClickListener(ManageInAppActivity activity, Uri uri) {
		super();		
		this.activity = activity;
		this.uri = uri;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
