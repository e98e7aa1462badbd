/*
 * Saves the chosen timeout through the timeout screen, then finishes its hosting activity; the
 * save comes first.
 */
package fragments;

import android.view.View;

final class ScreenTimeoutClickListener implements View.OnClickListener 
{
	final ScreenTimeoutActivity activity;
	
	ScreenTimeoutClickListener (ScreenTimeoutActivity a) 
	{
		activity = a;
	}

	@Override
	public void onClick(View v) 
	{
		activity.saveTimeout();
		activity.getActivity().finish(); 
	}
}
