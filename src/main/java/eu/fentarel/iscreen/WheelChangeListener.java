package eu.fentarel.iscreen;

final class WheelChangeListener implements kankan.wheel.demo.e {
	final ScreenOffWidgetConfigActivity activity;
	
	WheelChangeListener(ScreenOffWidgetConfigActivity screenoffwidgetconfigactivity) {
	   super();
	   activity = screenoffwidgetconfigactivity;
	}
	
	@Override
	public final void a(int i) {
		activity.selectedIcon = i;
		ScreenOffWidgetConfigActivity.updateUpgradeHint(activity);
	}
}
