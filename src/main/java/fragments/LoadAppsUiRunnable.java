/*
 * Shows the loaded apps on the UI thread: fills filteredApps with every app, attaches the adapter
 * and the item click handler, hides the progress bar and enables search, which also unlocks the
 * sort and clear buttons.
 */
package fragments;

import android.widget.ProgressBar;

import eu.fentarel.iscreen.DebugLog;

final class LoadAppsUiRunnable implements Runnable 
{
	final LoadAppsRunnable loader;
	
	LoadAppsUiRunnable (LoadAppsRunnable r) 
	{
		loader = r;
	}
	
	
	@Override
	public void run() 
	{
		try 
		{
			// copy allApps to filteredApps
			loader.fragment.filteredApps.addAll(loader.fragment.allApps);

			loader.fragment.adapter = new AppListAdapter(loader.fragment, loader.fragment.getActivity(), loader.fragment.filteredApps);
			// The adapter wraps filteredApps itself, so later filter runs change what this list
			// shows.
			loader.fragment.appList.setAdapter(loader.fragment.adapter);
			loader.fragment.appList.setOnItemClickListener(loader.fragment);
			loader.fragment.progressBar.setVisibility(ProgressBar.GONE);
			loader.fragment.searchField.setEnabled(true);
		} 

		catch (Exception e) 
		{
			DebugLog.log(e.toString());
		}
	}
}
