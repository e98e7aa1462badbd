/*
 * Orders AppEntry objects with compareByConfig; a non-AppEntry argument makes the cast throw.
 */
package fragments;

import eu.fentarel.iscreen.AppEntry;

import java.util.Comparator;

final class ActiveComparator implements Comparator 
{
	@Override
	public int compare(Object o1, Object o2) 
	{
		return ((AppEntry)o1).compareByConfig((AppEntry)o2);
	}
}
