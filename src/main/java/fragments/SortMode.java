package fragments;

import java.util.Comparator;

/**
 * Each mode carries its comparator. sortApps and LoadAppsRunnable sort by it.
 */
enum SortMode 
{
	ALPHABETICAL (new AlphabeticalComparator()),
	ACTIVE (new ActiveComparator());
	
	
	// comparator used when sorting the app list in this mode
	Comparator comparator;
	
	private SortMode (Comparator cmp) 
	{
		comparator = cmp;
	}
}
