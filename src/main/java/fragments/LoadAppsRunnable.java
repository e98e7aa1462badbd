/*
 * Runs on a background thread and builds allApps from every installed application, restoring each
 * entry's active flag, timeout and brightness from the shared preferences. It records appCount,
 * sorts the list by configuration and posts LoadAppsUiRunnable to the UI thread to show it. Any
 * exception is logged instead of being thrown.
 */
package fragments;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import eu.fentarel.iscreen.AppEntry;
import eu.fentarel.iscreen.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LoadAppsRunnable implements Runnable 
{
	final AppListFragment fragment;
	final SharedPreferences prefs;
	
	LoadAppsRunnable (AppListFragment f, SharedPreferences p) 
	{
		fragment = f;
		prefs = p;
	}
	
	
	@Override
	public void run() 
	{
		try 
		{
			PackageManager packageManager = fragment.getActivity().getPackageManager();
			List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);

			fragment.allApps = new ArrayList();

			for (int i = 0; i < packages.size(); i++)
			{
				ApplicationInfo packageInfo = packages.get(i);
				String appName = packageInfo.loadLabel(packageManager).toString();

				fragment.allApps.add(new AppEntry(packageInfo.packageName, 
						packageInfo.loadIcon(packageManager), 
						appName,
						packageInfo.processName));

				// The process-only key is read first, and a false there falls back to the
				// package+process key. Package "a.b" with process "a.b" reads "a.baktiv", then
				// "a.ba.baktiv".
				boolean active = prefs.getBoolean(((AppEntry)fragment.allApps.get(i)).getProcessName() + "aktiv", false);
				((AppEntry)fragment.allApps.get(i)).setActive(active);

				// fall back to the combined package/process key
				if (!active) 
				{
					((AppEntry)fragment.allApps.get(i)).setActive(prefs.getBoolean(((AppEntry)fragment.allApps.get(i)).getPackageName() + 
							((AppEntry)fragment.allApps.get(i)).getProcessName() + "aktiv", false));
				}

				// -1 is the unset timeout; only an unset value falls back to the combined key.
				int timeout = prefs.getInt(((AppEntry)fragment.allApps.get(i)).getProcessName() + "timeout", -1);
				((AppEntry)fragment.allApps.get(i)).setTimeout(timeout);

				// fall back to the combined package/process key
				if (timeout == -1) 
				{
					((AppEntry)fragment.allApps.get(i)).setTimeout(prefs.getInt(((AppEntry)fragment.allApps.get(i)).getPackageName() + 
							((AppEntry)fragment.allApps.get(i)).getProcessName() + "timeout", -1));
				}
				
				// brightness is only stored under the combined package/process key
				((AppEntry)fragment.allApps.get(i)).setBrightness( 
						prefs.getFloat(((AppEntry)fragment.allApps.get(i)).getPackageName() + 
								((AppEntry)fragment.allApps.get(i)).getProcessName() + "brightness",
								-1f));
			}

			// appCount bounds the save loop in onPause, so it is set only once the list is
			// complete.
			fragment.appCount = fragment.allApps.size();
			// sort list by active
			Collections.sort(fragment.allApps, SortMode.ACTIVE.comparator);
			// Views may only be changed on the UI thread, so showing the list is handed off there.
			fragment.getActivity().runOnUiThread(new LoadAppsUiRunnable(this));
		} 

		catch (Exception e) 
		{
			// On failure the UI runnable is never posted, so the progress bar stays and search
			// stays disabled.
			DebugLog.log(e.toString());
		}
	} // END RUNNABLE
}
