package fragments;

final class WheelScrollingListener implements kankan.wheel.demo.f 
{
	final ScreenTimeoutActivity activity;
	
	WheelScrollingListener (ScreenTimeoutActivity a)
	{
		activity = a;
	}
	
	
	@Override
	public void a() 
	{
		activity.scrolling = true;	
	}

	@Override
	public void b() 
	{
		// The flag is cleared first so later change events apply again. Then the final wheel
		// positions are applied once.
		activity.scrolling = false;
		
		activity.changedFlag = true;
		activity.updateTimeout(activity.minutesWheel.e(), activity.secondsWheel.e());
		activity.changedFlag = false;
	}
}
