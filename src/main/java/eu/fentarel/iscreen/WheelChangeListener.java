package eu.fentarel.iscreen;

final class WheelChangeListener implements kankan.wheel.demo.e {
	final ScreenOffWidgetConfigActivity activity;
	
	WheelChangeListener(ScreenOffWidgetConfigActivity screenoffwidgetconfigactivity) {
	   super();
	   activity = screenoffwidgetconfigactivity;
	}
	
	@Override
	public final void a(int i) {
		// The wheel passes the item it left; the picked icon is its current item.
		activity.selectedIcon = ((kankan.wheel.demo.WheelView) activity.findViewById(eu.pyrobytestudio.intelliscreen.full.R.id.lockIcons)).e();
		ScreenOffWidgetConfigActivity.updateUpgradeHint(activity);
	}
}
