/*
 * Refreshes the quick setup controls each time the pager selects a page, whatever its index.
 */
package eu.fentarel.iscreen;

import android.support.v4.view.ViewPager;

final class QuickSetupPageListener extends ViewPager.SimpleOnPageChangeListener {
	
	final QuickSetupActivity activity;
	
	QuickSetupPageListener(QuickSetupActivity activity) {
	    super();
		this.activity = activity;
	}
	
	@Override
	public final void onPageSelected(int position) {
		activity.updateControls();
	}
}
