package eu.fentarel.iscreen;

import android.support.v4.view.ViewPager;

final class QuickSetupPageListener extends ViewPager.SimpleOnPageChangeListener {
	
	final QuickSetupActivity activity;
	
	QuickSetupPageListener(QuickSetupActivity quicksetupactivity) {
	    super();
		activity = quicksetupactivity;
	}
	
	@Override
	public final void onPageSelected(int position) {
		activity.updateControls();
	}
}
