/*
 * Holds one installed app's package, process, label, icon and stored screen settings, and orders
 * entries so configured apps come before unconfigured ones, each group sorted by label.
 */
package eu.fentarel.iscreen;

import android.graphics.drawable.Drawable;

/**
 * The entry for a single application in the list.
 */
public final class AppEntry implements Comparable {
	private boolean active;
	private String packageName;
	private String processName;
	private String label;
	private Drawable icon;
	/**
	 * -1 for timeout and brightness means no value is stored.
	 */
	private int timeout = -1;
	private float brightness = -1;

	public AppEntry(String packageName, Drawable icon, String label, String processName) {
		this.packageName = packageName;
		this.icon = icon;
		this.label = label;
		this.processName = processName;
	}
	
	/**
	 * Configured means any stored setting: a timeout of 0 or more, the active flag, or a
	 * brightness above -1; e.g. timeout 0 counts, the default -1 does not.
	 */
	private boolean isConfigured() {
		return timeout >= 0 || active || brightness > -1;
	}

	public final int getTimeout() {
		return timeout;
	}

	// Konfigurierte Apps zuerst, innerhalb der Gruppen alphabetisch nach Label
	public final int compareByConfig(AppEntry otherEntry) {
		// Configuration decides only when exactly one side is configured; otherwise String order
		// of the labels decides, which is case-sensitive.
		if(otherEntry.isConfigured() != isConfigured()) {
			return isConfigured() ? -1 : 1;
		}
		else return label.compareTo(otherEntry.label);
	}
	
	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public final void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public final String getPackageName() {
		return packageName;
	}

	public final String getLabel() {
		return label;
	}

	public final Drawable getIcon() {
		return icon;
	}
	
	public final boolean isActive() {
		return active;
	}
	
	public final String getProcessName() {
		return processName;
	}
	
	public final float getBrightness() {
		return brightness;
	}
	
	@Override
	public final int compareTo(final Object other) {
		return compareByConfig((AppEntry)other);
	}
	
	@Override
	public final String toString() {
		return label.toUpperCase();
	}
}
