package fragments;

final class WheelChangedListener implements kankan.wheel.demo.e 
{
	final ScreenTimeoutActivity activity;
	
	WheelChangedListener (ScreenTimeoutActivity a) 
	{
		activity = a;
	}

	@Override
	public void a(int oldValue) 
	{
		// Changes made while the wheel is scrolling are skipped. The final value is applied once
		// scrolling stops. changedFlag is true only for the duration of updateTimeout.
		if (! activity.scrolling) 
		{
			activity.changedFlag = true;
			activity.updateTimeout(activity.minutesWheel.e(), activity.secondsWheel.e());
			activity.changedFlag = false;
        }
	}
}
