/*
 * Rebuilds filteredApps from allApps off the UI thread, then tells the adapter to redraw on the UI
 * thread. Both steps hold the fragment's lock.
 */
package fragments;

import android.os.AsyncTask;

import eu.fentarel.iscreen.AppEntry;

import java.util.Iterator;

final class AppFilterTask extends AsyncTask 
{
	final AppListFragment fragment;
	final CharSequence query;
	
	AppFilterTask (AppListFragment f, CharSequence q) 
	{
		fragment = f;
		query = q;
	}
	
	@Override
    protected Object doInBackground(Object... params) 
    {
		synchronized(fragment) 
		{
			// allApps is null until loading finishes, so a filter before that leaves filteredApps
			// untouched.
			if (fragment.allApps != null) 
			{
				fragment.filteredApps.clear();

				// show all
				if (query.toString().length() <= 0) 
				{
					// An empty query keeps every app, in the current order of allApps.
					fragment.filteredApps.addAll(fragment.allApps);
					return null;
				}

				// filter
				else 
				{
					Iterator it = fragment.allApps.iterator();
					AppEntry tmp;

					while  (it.hasNext()) 
					{
						tmp = (AppEntry) it.next();

						// Case-insensitive substring match: the query "cam" keeps the label
						// "Camera".
						if (tmp.getLabel().toUpperCase().contains((query.toString().toUpperCase()))) 
						{
							fragment.filteredApps.add(tmp);
						}
					}
				}
			}

			return true;
		}
    } 

	@Override
	protected void onPostExecute(Object result) 
	{
		super.onPostExecute(result);
		
		synchronized (fragment) 
		{
			if (fragment.adapter != null) 
			{
				fragment.adapter.notifyDataSetChanged(); 
			}
		}
	}
}
