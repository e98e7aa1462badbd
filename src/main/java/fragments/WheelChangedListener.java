/*
 * Passes the wheels' minutes and seconds to updateTimeout on each change, except while scrolling,
 * when WheelScrollingListener applies the final value instead.
 */
package fragments;

final class WheelChangedListener implements kankan.wheel.demo.OnWheelChangedListener 
{
	final ScreenTimeoutActivity activity;
	
	WheelChangedListener (ScreenTimeoutActivity a) 
	{
		activity = a;
	}

	@Override
	public void onChanged(int item) 
	{
		if (! activity.scrolling) 
		{
			// changedFlag is raised only for the duration of the update call.
			activity.changedFlag = true;
			activity.updateTimeout(activity.minutesWheel.getCurrentItem(), activity.secondsWheel.getCurrentItem());
			activity.changedFlag = false;
        }
	}
}
