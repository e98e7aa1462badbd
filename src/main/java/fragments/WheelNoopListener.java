/*
 * A wheel change listener whose handler ignores every change.
 */
package fragments;

final class WheelNoopListener implements kankan.wheel.demo.OnWheelChangedListener 
{
	final ScreenTimeoutActivity activity;
	
	WheelNoopListener (ScreenTimeoutActivity a) 
	{
		activity = a;
	}
	
	@Override
	public void onChanged(int item) {}
}
