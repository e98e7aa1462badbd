package eu.fentarel.iscreen;

import android.support.v4.view.bp;

final class QuickSetupPageListener extends bp {
	
	final QuickSetupActivity activity;
	
	QuickSetupPageListener(QuickSetupActivity quicksetupactivity) {
	    super();
		activity = quicksetupactivity;
	}
	
	@Override
	public final void a() {
		activity.updateControls();
	}
}
