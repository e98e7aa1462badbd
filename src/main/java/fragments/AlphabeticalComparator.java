/*
 * Orders AppEntry objects by label with String.compareTo, which is case-sensitive, so "Zoo" sorts
 * before "apple".
 */
package fragments;

import eu.fentarel.iscreen.AppEntry;

import java.util.Comparator;

final class AlphabeticalComparator implements Comparator 
{
	@Override
	public int compare(Object o1, Object o2) 
	{
		return ((AppEntry)o1).getLabel().compareTo(((AppEntry)o2).getLabel());
	}
}
