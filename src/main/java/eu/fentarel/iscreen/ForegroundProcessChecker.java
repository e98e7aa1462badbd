package eu.fentarel.iscreen;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * All state is static and shared by every caller. Work on appEntries runs while holding
 * appEntries' own monitor.
 */
public final class ForegroundProcessChecker  {
	static ActivityManager activityManager;
	private static LinkedList appEntries = new LinkedList();
	static int foregroundTimeout = -1;
	static float foregroundBrightness = -1;
	/**
	 * isImportantProcessInForeground returns the cached inForeground value until this time, so
	 * real checks run at most once per second.
	 */
	static long nextCheckTime = 0;
	static boolean inForeground = false;
	public static boolean packageInstallerForeground = false;
	/**
	 * Counts the findTopPackage calls made since the top package was last checked against the
	 * process list.
	 */
	private static int checkCount = 0;
	static List runningProcesses;
    
	/**
	 * Returns the top task's package. Calls 1-4 only raise checkCount from 0 to 4 and return it
	 * unchecked. Call 5 requires a foreground process that matches it. On a match
	 * checkCount resets to 0. Otherwise "" is returned and checkCount stays 4, so the next call
	 * checks again.
	 */
	private static String findTopPackage() {
		String s;
		// An empty task list throws here; the caller's catch handles it.
		s = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
		boolean foundProcess = false;
		if (checkCount >= 4) {
			runningProcesses = activityManager.getRunningAppProcesses();
			Iterator iterator = runningProcesses.iterator();
			do {
				if (!iterator.hasNext()) break;
				ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& (processInfo.processName.equals(s) || processInfo.pkgList.length > 0
								&& processInfo.pkgList[0] != null
								&& processInfo.pkgList[0].equals(s)))
					foundProcess = true;
			} while (true);
			if (foundProcess == false) checkCount = 4;
			else checkCount = 0;
		} else {
			checkCount++;
			return s;
		}
		if(foundProcess) return s;
		return "";
	}
	
	/** 
	 * Geht die Liste der installierten Apps auf dem Gerät durch und lädt die
	 * gespeicherten Eintragungen zu jeder App in ihre Struktur.
	 */
	public static void loadAppEntries(Context context) {
		synchronized(appEntries) {
			PackageManager packageManager = context.getPackageManager();
			// Liste der Einträge loeschen
			appEntries.clear();
			List apps = packageManager.getInstalledApplications(0);
			// SharedPreferences mit den App-Einstellungen
			SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			List processList = new LinkedList();															
			// Anzahl an Apps mit App-spezifischen Einstellungen
			int i = 0;
			AppEntry appEntry;
			// Durchlaufe alle Apps und lade Einstellungen
			for(Iterator iter = apps.iterator(); iter.hasNext();) {
				ApplicationInfo appInfo = (ApplicationInfo) iter.next();
				appEntry = new AppEntry(appInfo.packageName, null, "", appInfo.processName);
				if(prefs.getBoolean(appInfo.packageName + "aktiv", false)) appEntry.setActive(true);
				if(!appEntry.isActive()) appEntry.setActive(prefs.getBoolean(appInfo.packageName + appInfo.processName + "aktiv", false));
				if(prefs.getInt(appInfo.packageName + "timeout", -1) != -1) appEntry.setTimeout(prefs.getInt(appInfo.packageName + "timeout", -1));
				if(appEntry.getTimeout() == -1) appEntry.setTimeout(prefs.getInt(appInfo.packageName + appInfo.processName + "timeout", -1));
				appEntry.setBrightness(prefs.getFloat(appInfo.packageName + appInfo.processName + "brightness", -1));
				if(appEntry.isActive() || appEntry.getTimeout() != -1 || appEntry.getBrightness() != -1) {
					i++;
					appEntries.add(appEntry);
				}													
			}		
			// The count is reported only when the context is a CustomCtx.
			if (context instanceof CustomCtx) {
				// Anzahl der Apps mit eigenen Einstellungen
				((CustomCtx)context).setAppSpecificSettingsAmount(i);												
			} 
		}
	}

	/**
	 * Prueft, welche App im Vordergrund laeuft und ob für diese spezielle
	 * Einstellungen hinterlegt sind.
	 */
	public static boolean isImportantProcessInForeground(Context context) {
		synchronized(appEntries) {
			try {
				long now = System.currentTimeMillis();
				if (now < nextCheckTime)
					return inForeground;
				// This is set before the work starts, so a check that throws also blocks retries
				// for one second.
				nextCheckTime = now + 1000;
				foregroundTimeout = -1;
				foregroundBrightness = -1;
				if(activityManager == null) {
					activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				}
								
				boolean foundPackageInstaller = false;
				boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
				
				boolean allPlatforms = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;

				ArrayList processList = new ArrayList();
				
				// API 19 and lower read the top task. API 21 and higher use usage stats. API 20
				// falls through to the process list, collecting names and packages of processes
				// in the foreground.
				if (!allPlatforms) {
					processList.add(findTopPackage());
				} else if (isLollipop) 
				{
					processList.add(findTopUsedPackage(context));
				} else {				
					runningProcesses = activityManager.getRunningAppProcesses();
					for (Iterator iter = runningProcesses.iterator(); iter.hasNext();) {
						ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) iter.next();
						if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							processList.add(processInfo.processName);
							if(processInfo.pkgList != null)
								processList.addAll(Arrays.asList(processInfo.pkgList));		
						}
					}
				}
				
				for (Iterator iter = processList.iterator(); iter.hasNext();) {
					String processName = (String) iter.next();
					if ("com.android.packageinstaller".equals(processName))
						foundPackageInstaller = true;
					// Brightness comes from the last matching entry. Timeout is overwritten only
					// by values other than -1. An active match returns at once, which also skips
					// the installer tracking below.
					for (Iterator iter2 = appEntries.iterator(); iter2.hasNext();) {
						AppEntry appEntry = (AppEntry) iter2.next();
						if (appEntry.getPackageName().equals(processName)) {
							foregroundBrightness = appEntry.getBrightness();
							// Diese App ist als wichtig markiert
							if(appEntry.isActive()) {
								inForeground = true;
								return true;
							} else {
								if(appEntry.getTimeout() != -1) foregroundTimeout = appEntry.getTimeout();
							}
						}
					}
				}
			
				// The installer callbacks fire only on a change of state, once per transition.
				if (foundPackageInstaller && !packageInstallerForeground) {
					PackageInstallerMonitor.onInstallerStarted();
					packageInstallerForeground = foundPackageInstaller;
				} else if (!foundPackageInstaller && packageInstallerForeground) {
					PackageInstallerMonitor.onInstallerStopped();
					packageInstallerForeground = foundPackageInstaller;
				}
			}
			catch (Exception ex) {
				DebugLog.log("Fehler in Process checker isImportantProcessInForeground: \n" + ex.getMessage() + "\n\n" + ex.toString());
			}

			inForeground = false;
			return false;
		}
	}

	/**
	 * Ermittelt ueber die Usage-Stats-API, welche App zuletzt im Vordergrund war.
	 */
	private static String findTopUsedPackage(Context context)
	{
		String recentPkg = "";
		if (WidgetUtils.hasUsageStatsAccess(context)) {
			recentPkg = "";
			UsageStatsManager usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
			long inTime = System.currentTimeMillis();
			long outTime = inTime-200 *1000;
			List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, outTime, inTime);
			// We get usage stats for the last 200 seconds 
			if (usageStatsList != null) {
				SortedMap usageSortedStatsList = new TreeMap();
				for (UsageStats usageStats : usageStatsList) {
					usageSortedStatsList.put(
							Long.valueOf(usageStats.getLastTimeUsed()),
							usageStats);
					// Sorting the stats by the last used time

				}
				if (!usageSortedStatsList.isEmpty()) {
					recentPkg = ((UsageStats)usageSortedStatsList.get(usageSortedStatsList.lastKey()))
							.getPackageName();
					// The package name of the most recently used app
				}
			}
		}

		return recentPkg;
	}
	
}
