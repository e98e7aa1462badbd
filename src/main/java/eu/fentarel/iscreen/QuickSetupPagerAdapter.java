/*
 * Feeds the quick setup pager five pages: QuickSetupFragment pages at both ends, with the timeout,
 * app list and accelerometer screens between them.
 */
package eu.fentarel.iscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.AccelerometerActivity;
import fragments.AppListFragment;
import fragments.QuickSetupFragment;
import fragments.ScreenTimeoutActivity;

final class QuickSetupPagerAdapter extends FragmentPagerAdapter {
	final QuickSetupActivity activity;
	
	public QuickSetupPagerAdapter(QuickSetupActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}
	
	@Override
	public final Fragment getItem(int position) {		
		// Positions 0 and 4 build a QuickSetupFragment for their own index, as any position
		// outside 0 to 4 would; getCount keeps the pager within 0 to 4, so the two must change
		// together.
		return (position == 0) ? QuickSetupFragment.newInstance(position) 
				: (position == 1) ? new ScreenTimeoutActivity() 
						: (position == 2) ? new AppListFragment() 
								: (position == 3) ? new AccelerometerActivity()
										: (position == 4) ? QuickSetupFragment.newInstance(position)
												: QuickSetupFragment.newInstance(position); 		
	}

	@Override
	public final int getCount() {
		// Pages 0 to 4.
		return 5;
	}
}
