/*
 * Clears the search text once loading has enabled the field; the text change then triggers a
 * refilter.
 */
package fragments;

import android.view.View;

final class ClearTextClickListener implements View.OnClickListener 
{
	final AppListFragment fragment;
	
	ClearTextClickListener (AppListFragment f) 
	{
		fragment = f;
	}
	
	@Override
	public void onClick(View v) 
	{
		if (fragment.searchField.isEnabled()) 
		{
			fragment.searchField.setText("");
		}
	}
}
