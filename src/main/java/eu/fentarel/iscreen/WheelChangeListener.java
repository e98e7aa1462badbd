/*
 * Stores the wheel's newly chosen icon index in the setup activity, then refreshes its upgrade
 * hint.
 */
package eu.fentarel.iscreen;

final class WheelChangeListener implements kankan.wheel.demo.OnWheelChangedListener {
	final ScreenOffWidgetConfigActivity activity;
	
	WheelChangeListener(ScreenOffWidgetConfigActivity activity) {
	   super();
	   this.activity = activity;
	}
	
	@Override
	public final void onChanged(int item) {
		activity.selectedIcon = item;
		ScreenOffWidgetConfigActivity.updateUpgradeHint(activity);
	}
}
