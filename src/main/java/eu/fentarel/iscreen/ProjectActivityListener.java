/*
 * Ties the main activity to a billing state tracker; it declares no methods of its own.
 */
package eu.fentarel.iscreen;

import billing.sku.ServiceStateTracker;

final class ProjectActivityListener implements ServiceStateTracker {
	final ProjectIntelliScreenActivity activity;
	
	ProjectActivityListener(ProjectIntelliScreenActivity activity) {
		super();
		this.activity = activity;
	}
}
