package eu.fentarel.iscreen;

final class WheelChangeListener implements kankan.wheel.demo.OnWheelChangedListener {
	final ScreenOffWidgetConfigActivity activity;
	
	WheelChangeListener(ScreenOffWidgetConfigActivity screenoffwidgetconfigactivity) {
	   super();
	   activity = screenoffwidgetconfigactivity;
	}
	
	@Override
	public final void onChanged(int item) {
		activity.selectedIcon = item;
		ScreenOffWidgetConfigActivity.updateUpgradeHint(activity);
	}
}
