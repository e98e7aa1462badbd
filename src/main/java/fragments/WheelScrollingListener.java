/*
 * Marks the timeout screen as scrolling while a wheel moves, so change events are skipped, then
 * applies the settled minutes and seconds once scrolling stops.
 */
package fragments;

final class WheelScrollingListener implements kankan.wheel.demo.OnWheelScrollListener 
{
	final ScreenTimeoutActivity activity;
	
	WheelScrollingListener (ScreenTimeoutActivity a)
	{
		activity = a;
	}
	
	
	@Override
	public void onScrollingStarted() 
	{
		activity.scrolling = true;	
	}

	@Override
	public void onScrollingFinished() 
	{
		activity.scrolling = false;
		
		// changedFlag is raised around the update, as in WheelChangedListener.
		activity.changedFlag = true;
		activity.updateTimeout(activity.minutesWheel.getCurrentItem(), activity.secondsWheel.getCurrentItem());
		activity.changedFlag = false;
	}
}
