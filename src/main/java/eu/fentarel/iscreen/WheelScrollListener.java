package eu.fentarel.iscreen;

final class WheelScrollListener implements kankan.wheel.demo.f {
	final ScreenOffWidgetConfigActivity activity;
	
	WheelScrollListener(ScreenOffWidgetConfigActivity screenoffwidgetconfigactivity) {
		super();
		activity = screenoffwidgetconfigactivity;
	}
	
	/**
	 * pendingFlag stays true from a() until b() is called.
	 */
	@Override
	public final void a() {
		activity.pendingFlag = true;
	}

	@Override
	public final void b() {
		activity.pendingFlag = false;
	}
}
