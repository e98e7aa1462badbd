/*
 * When the settings dialog for one app closes, refreshes that row's status icons from the app's
 * current settings, using the same rules as AppListAdapter.getView.
 */
package fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.AppEntry;

final class AppDialogDismissListener implements DialogInterface.OnDismissListener 
{
	final AppListFragment fragment;
	final AppEntry app;
	final View anchorView;
	
	AppDialogDismissListener (AppListFragment f, AppEntry a, View v) 
	{
		fragment = f;
		app = a;
		anchorView = v;
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		ImageView imageView = (ImageView) anchorView.findViewById(R.id.ivStatus);
		ImageView imageView2l = (ImageView) anchorView.findViewById(R.id.ivStatus2light);
		ImageView imageView2c = (ImageView) anchorView.findViewById(R.id.ivStatus2clock);
		ImageView imageView3c = (ImageView) anchorView.findViewById(R.id.ivStatusBrightness);

		// Reset to the unset look first, since the row still shows the icons it had before the
		// dialog opened.
		imageView.setBackgroundResource(R.drawable.x);
		imageView2l.setVisibility(ImageView.GONE);
		imageView2c.setVisibility(ImageView.GONE);
		imageView3c.setVisibility(ImageView.GONE);

		// -1 marks an unset timeout and -1.0f an unset brightness; any one configured setting
		// turns the cross into a check mark.
		if (app.isActive() || (app.getTimeout() != -1) || (app.getBrightness() != -1.0f)) 
		{
			imageView.setBackgroundResource(R.drawable.haken);
		}

		// Light and clock icons never both show: an active app with a timeout set shows only the
		// light icon.
		if (app.isActive()) 
		{
			imageView2l.setVisibility(ImageView.VISIBLE);
		}

		else if (app.getTimeout() != -1) 
		{
			imageView2c.setVisibility(ImageView.VISIBLE);
		}

		if (app.getBrightness() != -1.0f) 
		{
			imageView3c.setVisibility(ImageView.VISIBLE);
		}
	}
}
